// Stand-in for the Google Drive Android API (not served, and it needs Google Play services, a host
// program this machine lacks). The stand-in user's Drive is the folder "drive" in the app's files
// folder; its image files are what the picker offers and what metadata describes.
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.File;

public final class Drive {

    private Drive() {
    }

    public static DriveClient getDriveClient(Context context, GoogleSignInAccount account) {
        return new DriveClient(context.getApplicationContext());
    }

    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        return new DriveResourceClient();
    }

    static File getFolder(Context context) {
        return new File(context.getFilesDir(), "drive");
    }
}
