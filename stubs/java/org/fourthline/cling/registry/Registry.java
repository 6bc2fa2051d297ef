/*
 * Stand-in for Cling (org.fourthline.cling), a UPnP stack that is not served from Maven Central:
 * the registry of known UPnP devices.
 */
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;

import java.util.Collection;

public interface Registry {

    void addListener(RegistryListener listener);

    void removeListener(RegistryListener listener);

    Collection<Device> getDevices();

    /** Forgets every device found on the network; each one is reported as removed. */
    void removeAllRemoteDevices();
}
