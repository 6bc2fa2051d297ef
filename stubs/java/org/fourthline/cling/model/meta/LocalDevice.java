/*
 * Stand-in for Cling (org.fourthline.cling), a UPnP stack that is not served from Maven Central: a
 * device that this program itself offers.
 */
package org.fourthline.cling.model.meta;

public class LocalDevice extends Device {

    public LocalDevice(DeviceIdentity identity, DeviceDetails details, Service... services) {
        super(identity, details, services);
    }
}
