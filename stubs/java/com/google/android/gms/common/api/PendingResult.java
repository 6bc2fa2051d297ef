// Stand-in for Google Play services' PendingResult (play-services-base), the answer to a call
// made to Google Play services, a host program this machine lacks.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {

    /** The callback is run on the main thread once the result is there. */
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
