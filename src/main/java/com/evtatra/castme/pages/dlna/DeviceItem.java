package com.evtatra.castme.pages.dlna;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.model.types.UDAServiceType;

/**
 * A UPnP device in the device list, titled with its friendly name. Two items are equal when they
 * show the same device (same UDN), so a fresh item finds and replaces the row of an older one.
 */
public class DeviceItem extends ListItem {
    private static final ServiceType CONTENT_DIRECTORY = new UDAServiceType("ContentDirectory");

    private final Device device;

    public DeviceItem(int iconRes, Device device) {
        super(iconRes, device.getDetails().getFriendlyName(), false, null, null, null);
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    /**
     * The device's ContentDirectory service, or null when it has none.
     */
    public Service getService() {
        return device.findService(CONTENT_DIRECTORY);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceItem
                && device.getIdentity().getUdn().equals(((DeviceItem) o).device.getIdentity().getUdn());
    }

    @Override
    public int hashCode() {
        return device.getIdentity().getUdn().hashCode();
    }
}
