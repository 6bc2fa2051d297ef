/*
 * Stand-in for Cling (org.fourthline.cling), a UPnP stack that is not served from Maven Central: a
 * UPnP device with its services. Not generic here.
 */
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.ServiceType;

public abstract class Device {

    private final DeviceIdentity identity;
    private final DeviceDetails details;
    private final Service[] services;

    protected Device(DeviceIdentity identity, DeviceDetails details, Service... services) {
        this.identity = identity;
        this.details = details;
        this.services = services != null ? services : new Service[0];
    }

    public DeviceIdentity getIdentity() {
        return identity;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    /** The first service of the given type (or a newer version of it), or null. */
    public Service findService(ServiceType serviceType) {
        for (Service service : services) {
            if (service.getServiceType().implementsVersion(serviceType)) {
                return service;
            }
        }
        return null;
    }

    /** True once the actions of every service are known, so they can be called. */
    public boolean isFullyHydrated() {
        for (Service service : services) {
            if (service.getExecutor() == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + identity.getUdn() + " \"" + details.getFriendlyName() + "\"";
    }
}
