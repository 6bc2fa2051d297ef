/*
 * Runs ffmpeg tasks one at a time in priority order, and installs the binary lazily the first time
 * a task needs to run. It is also the runner's own callback, so each finished command, success or
 * failure, clears busy and starts the next task. The plain boolean flags are only changed from
 * enqueue, clearQueue and the AsyncTask completion callbacks. If installation fails, later tasks
 * are cancelled instead of run, and no new install is attempted.
 */
package com.evtatra.castme.ffmpeg;

import android.content.Context;
import android.util.Log;

import com.evtatra.castme.util.ResultCallback2;

import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.Executors;

public class FfmpegTaskQueue implements ResultCallback2<String> {

    private static final String TAG = FfmpegTaskQueue.class.getSimpleName();

    private final Context context;
    private final CommandRunner runner;
    private final Queue<QueuedTask> queue;

    /**
     * loading covers the install run; loaded and loadFailed record its outcome; busy covers an
     * install or a running command.
     */
    private boolean loading;
    private boolean loaded;
    private boolean loadFailed;
    private boolean busy;

    public enum Priority {
        Normal,
        High
    }

    /**
     * Higher priority runs first, and equal priorities run oldest first. A High task queued after
     * a Normal one is still polled before it.
     */
    private static class QueuedTask implements Comparable<QueuedTask> {

        private final Task2 task;
        private final Priority priority;
        private final long timestamp;

        private QueuedTask(Task2 task, Priority priority, long timestamp) {
            this.task = task;
            this.priority = priority;
            this.timestamp = timestamp;
        }

        @Override
        public int compareTo(QueuedTask other) {
            if (other.priority == priority) {
                if (timestamp < other.timestamp) {
                    return -1;
                } else if (timestamp > other.timestamp) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return priority == Priority.High ? -1 : 1;
            }
        }
    }


    public FfmpegTaskQueue(Context context) {
        this.context = context;
        // Passing this as the runner-wide callback is what advances the queue after each command.
        this.runner = new ProcessCommandRunner(context, this);
        this.queue = new PriorityQueue<>();
    }

    /**
     * Each install uses a new single-thread executor. busy stays set until the result arrives.
     */
    private void loadBinary() {
        loading = true;
        busy = true;
        new FfmpegInstaller(context, new ResultCallback2<Void>() {
            @Override
            public void onError(Exception error) {
                Log.d(TAG, "Failed to load FFmpeg binary.");
                loading = false;
                loaded = false;
                loadFailed = true;
                busy = false;
                processNext();
            }

            @Override
            public void onSuccess(Void result) {
                Log.d(TAG, "Successfully loaded FFmpeg binary.");
                loading = false;
                loaded = true;
                loadFailed = false;
                busy = false;
                processNext();
            }
        }).executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    private void processNext() {
        // The first call while idle only starts the install; queued tasks wait until it reports
        // back.
        if (!loaded && !loading && !loadFailed) {
            loadBinary();
        } else {
            if (!loading && !busy) {
                if (!queue.isEmpty()) {
                    Task2 task = queue.poll().task;
                    // After a failed install, each polled task is cancelled and the method
                    // recurses, draining the queue one task per call.
                    if (loadFailed) {
                        task.cancel();
                        processNext();
                    } else {
                        // busy is set before execute, so a re-entrant processNext can't start a
                        // second task.
                        busy = true;
                        task.execute(runner);
                    }
                }
            }
        }
    }

    @Override
    public void onError(Exception error) {
        // The runner calls this before the task's own callback, so the next task may start first.
        busy = false;
        processNext();
    }

    /**
     * Only waiting tasks are cancelled; a command already running continues and still clears busy
     * when it finishes.
     */
    public void clearQueue() {
        Log.d(TAG, "Clear the tasks queue.");
        while (true) {
            QueuedTask queuedTask = queue.poll();
            if (queuedTask != null) {
                queuedTask.task.cancel();
            } else {
                break;
            }
        }
    }

    @Override
    public void onSuccess(String result) {
        busy = false;
        processNext();
    }

    public void enqueue(Task2 task) {
        enqueue(task, Priority.Normal);
    }

    public void enqueue(Task2 task, Priority priority) {
        // nanoTime gives the FIFO order among tasks of equal priority.
        queue.add(new QueuedTask(task, priority, System.nanoTime()));
        processNext();
    }
}
