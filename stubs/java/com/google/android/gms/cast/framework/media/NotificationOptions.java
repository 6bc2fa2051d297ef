// Stand-in for Google Play services' Cast framework, which needs Google Play services (absent here).
package com.google.android.gms.cast.framework.media;

/** Options of the framework's media notification; the stand-in shows no notification. */
public class NotificationOptions {
}
