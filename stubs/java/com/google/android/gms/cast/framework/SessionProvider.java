// Stand-in for Google Play services' Cast framework, which needs Google Play services (absent here).
package com.google.android.gms.cast.framework;

/** Makes sessions for routes of another kind; the stand-in has only cast sessions. */
public abstract class SessionProvider {
}
