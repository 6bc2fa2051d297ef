// Stand-in for Google Play services' Cast SDK, which needs Google Play services (absent here).
package com.google.android.gms.cast;

public final class Cast {

    private Cast() {
    }

    /** Receives the custom messages a receiver sends on one namespace. */
    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }
}
