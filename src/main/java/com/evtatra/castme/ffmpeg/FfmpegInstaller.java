/*
 * Installs the bundled "ffmpeg" asset as an executable in the app's private files directory on a
 * background thread, then reports the outcome on the main thread. Any existing copy is deleted and
 * replaced on every run. The installed path, filesDir/ffmpeg, is the same one ProcessCommandRunner
 * puts in front of each command. The run fails if the copy fails or if the file can't be made
 * executable.
 */
package com.evtatra.castme.ffmpeg;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.evtatra.castme.util.ResultCallback2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class FfmpegInstaller extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = FfmpegInstaller.class.getSimpleName();

    private final Context context;
    private final ResultCallback2<Void> callback;
    private final File binaryFile;

    FfmpegInstaller(Context context, ResultCallback2<Void> callback) {
        this.context = context;
        this.callback = callback;
        this.binaryFile = new File(context.getFilesDir().getAbsolutePath() + File.separator + "ffmpeg") ;
    }

    /**
     * Copies in 16 KiB chunks. Each stream is closed in its own try, so a failed close of one
     * doesn't skip the other. Open, read and write errors propagate to doInBackground.
     */
    private void copyBinary() throws IOException {
        InputStream input = null;
        OutputStream output = null;

        try {
            input = new BufferedInputStream(context.getAssets().open("ffmpeg"));
            output = new BufferedOutputStream(new FileOutputStream(binaryFile));

            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.flush();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.w(TAG, e);
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Log.w(TAG, e);
                }
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... aVoid) {
        // A failed delete is only logged; FileOutputStream then truncates and overwrites the
        // existing file.
        if (binaryFile.exists()) {
            Log.d(TAG, "FFmpeg binary exists, delete it.");
            if (binaryFile.delete()) {
                Log.d(TAG, "Old FFmpeg binary has been deleted.");
            } else {
                Log.d(TAG, "Old FFmpeg binary hasn't been deleted.");
            }
        }

        try {
            copyBinary();
        } catch (IOException e) {
            Log.w(TAG, "Failed to copy FFmpeg binary.", e);
            return false;
        }

        // setExecutable(true) sets the owner's execute bit, and its return value decides the
        // result.
        if (!binaryFile.canExecute()) {
            Log.d(TAG, "FFmpeg binary is not executable, try to make it executable.");

            if (binaryFile.setExecutable(true)) {
                Log.d(TAG, "FFmpeg binary successfully made executable.");
                return true;

            } else {
                Log.d(TAG, "Failed to make FFmpeg binary executable.");
                return false;
            }

        } else {
            Log.d(TAG, "FFmpeg binary is already executable");
            return true;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // doInBackground only returns true or false, so unboxing here never sees null.
        if (result) {
            callback.onSuccess(null);
        } else {
            callback.onError(new Exception("FFmpeg load is not success."));
        }
    }
}
