/*
 * Runs one external process on a background executor and reports its combined stdout and stderr
 * text on the main thread. doInBackground leaves the result in the output and error fields, and
 * onPostExecute reads them. A null output marks failure. A process that exits with a non-zero code
 * turns its whole output into the exception message.
 */
package com.evtatra.castme.ffmpeg;

import android.os.AsyncTask;
import android.util.Log;

import com.evtatra.castme.util.ResultCallback2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

class CommandTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = CommandTask.class.getSimpleName();

    private final String[] command;
    private final ResultCallback2<String> callback;

    private String output;
    private Exception error;

    CommandTask(String[] command, ResultCallback2<String> callback) {
        this.command = command;
        this.callback = callback;
    }

    /**
     * Reads to end of stream, ending every line with "\n" so callers can split on it. The stream
     * is closed even if reading fails.
     */
    private String readStream(InputStream input) throws IOException {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line).append("\n");
            }

            return response.toString();
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                Log.w(TAG, e);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... aVoid) {
        Log.d(TAG, "Executing command " + Arrays.toString(command));
        long start = System.currentTimeMillis();
        try {
            // Merging stderr into stdout captures ffmpeg's diagnostics, which go to stderr, and
            // leaves a single pipe to drain.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // The output is read to EOF before waitFor, so the process can't stall on a full
            // output pipe.
            output = readStream(process.getInputStream());

            int exitCode = process.waitFor();
            if (exitCode == 0) {
                error = null;
            } else {
                error = new Exception(output);
                output = null;
            }
        } catch (IOException | InterruptedException e) {
            output = null;
            error = e;
        }
        long stop = System.currentTimeMillis();
        Log.d(TAG, "Finished in " + ((stop - start) / 1000d) + " seconds.");
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // An exit code of 0 with no output gives "", which still counts as success.
        if (output != null) {
            callback.onSuccess(output);
        } else {
            callback.onError(error);
        }
    }
}
