// Stand-in for Google Play services' Cast SDK, which needs Google Play services (absent here).
package com.google.android.gms.cast;

/** The receiver device of a cast session. */
public class CastDevice {

    private final String deviceId;
    private final String friendlyName;

    public CastDevice(String deviceId, String friendlyName) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
