// Stand-in for the Google Drive Android API's DriveResource (not served; it needs Google Play
// services, a host program this machine lacks).
package com.google.android.gms.drive;

public interface DriveResource {

    DriveId getDriveId();
}
