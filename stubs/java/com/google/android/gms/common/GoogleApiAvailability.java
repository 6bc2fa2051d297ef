// Stand-in for Google Play services' availability check (play-services-base), which asks Google
// Play services, a host program this machine lacks. It answers SUCCESS unless a test sets another
// ConnectionResult status.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private int status = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return status;
    }

    /** Stand-in only: the status later checks answer (a ConnectionResult code). */
    public void setStatusForTesting(int status) {
        this.status = status;
    }
}
