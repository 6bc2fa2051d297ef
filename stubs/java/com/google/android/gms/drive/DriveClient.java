// Stand-in for the Google Drive Android API's DriveClient (not served; it needs Google Play
// services, a host program this machine lacks). It hands out the stand-in file picker.
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DriveClient {

    private final Context context;

    DriveClient(Context context) {
        this.context = context;
    }

    /**
     * An IntentSender for OpenFileActivity, which returns the picked file as the Parcelable extra
     * "response_drive_id".
     */
    public Task<IntentSender> newOpenFileActivityIntentSender(OpenFileActivityOptions options) {
        Intent intent = new Intent(context, OpenFileActivity.class);
        intent.putStringArrayListExtra(OpenFileActivity.EXTRA_MIME_TYPES, options.mimeTypes);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return Tasks.forResult(pendingIntent.getIntentSender());
    }
}
