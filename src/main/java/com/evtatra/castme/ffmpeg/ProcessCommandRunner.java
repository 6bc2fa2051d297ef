/*
 * Runs commands against the installed binary, one at a time on a dedicated single-thread executor,
 * using a CommandTask for each. Each result goes first to the callback given at construction, then
 * to the per-call callback.
 */
package com.evtatra.castme.ffmpeg;

import android.content.Context;

import com.evtatra.castme.util.ResultCallback2;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ProcessCommandRunner implements CommandRunner {

    private final Context context;
    private final Executor executor;
    private final ResultCallback2<String> callback;

    ProcessCommandRunner(Context context, ResultCallback2<String> callback) {
        this.context = context;
        this.executor = Executors.newSingleThreadExecutor();
        this.callback = callback;
    }

    @Override
    public void run(String[] command, ResultCallback2<String> callback) {
        String[] commandArr = new String[command.length + 1];
        // The binary path matches FfmpegInstaller's target. ["-i", "x"] becomes [filesDir/ffmpeg,
        // "-i", "x"].
        commandArr[0] = context.getFilesDir().getAbsolutePath() + File.separator + "ffmpeg";
        System.arraycopy(command, 0, commandArr, 1, command.length);

        new CommandTask(commandArr, new ResultCallback2<String>() {
            @Override
            public void onError(Exception error) {
                // The runner-wide callback, the queue, hears of each result before the caller
                // does.
                ProcessCommandRunner.this.callback.onError(error);
                callback.onError(error);
            }

            @Override
            public void onSuccess(String result) {
                ProcessCommandRunner.this.callback.onSuccess(result);
                callback.onSuccess(result);
            }
        }).executeOnExecutor(executor);
    }
}
