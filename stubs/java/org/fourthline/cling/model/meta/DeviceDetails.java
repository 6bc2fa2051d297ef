/*
 * Stand-in for Cling (org.fourthline.cling), a UPnP stack that is not served from Maven Central:
 * the description of a device.
 */
package org.fourthline.cling.model.meta;

public class DeviceDetails {

    private final String friendlyName;

    public DeviceDetails(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
