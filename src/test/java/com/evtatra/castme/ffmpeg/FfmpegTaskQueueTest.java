/*
 * Drives FfmpegTaskQueue with tasks that run ffmpeg arguments and write each start, end and cancel
 * into a shared list, which each test compares with the expected order. Results arrive through the
 * main looper, so tests pump it until enough events exist. The tests cover a real transcode with
 * the installed binary, priority before arrival order, carrying on after a failed command,
 * cancelling every task when the install fails, and clearing waiting tasks.
 */
package com.evtatra.castme.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.evtatra.castme.util.ResultCallback2;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class FfmpegTaskQueueTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    /** Runs its ffmpeg arguments and records when it starts, ends or is cancelled. */
    private class RecordingTask implements Task2 {
        private final String name;
        private final String[] arguments;

        RecordingTask(String name, String... arguments) {
            this.name = name;
            this.arguments = arguments;
        }

        @Override
        public void execute(CommandRunner runner) {
            events.add(name);
            runner.run(arguments, new ResultCallback2<String>() {
                @Override
                public void onSuccess(String output) {
                    events.add(name + " done");
                }

                @Override
                public void onError(Exception e) {
                    events.add(name + " failed");
                }
            });
        }

        @Override
        public void cancel() {
            events.add(name + " cancelled");
        }
    }

    /**
     * Stops at the event count or after 60 seconds without failing; a timeout shows up as a
     * shorter list in the assertions that follow.
     */
    private void runMainLooperUntil(int eventCount) throws InterruptedException {
        long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        while (events.size() < eventCount && System.nanoTime() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void transcodesAClipThroughTheInstalledBinary() throws Exception {
        File input = new File(context.getCacheDir(), "clip.mkv");
        File output = new File(context.getCacheDir(), "clip.ts");
        // The system ffmpeg makes the input; the queue runs its own binary, installed under the
        // app's files folder.
        Process make = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y",
                "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=duration=1", "-c:v", "mpeg4", "-c:a", "mp2",
                input.getPath()).inheritIO().start();
        assertEquals(0, make.waitFor());

        new FfmpegTaskQueue(context).enqueue(new RecordingTask("transcode", "-y", "-i", input.getPath(),
                "-c:v", "libx264", "-preset", "ultrafast", "-c:a", "libfdk_aac", "-b:a", "128k",
                "-f", "mpegts", output.getPath()));
        runMainLooperUntil(2);

        assertEquals(List.of("transcode", "transcode done"), events);
        assertTrue(new File(context.getFilesDir(), "ffmpeg").canExecute());
        assertTrue(output.length() > 0);
    }

    @Test
    public void runsHighPriorityFirstThenInArrivalOrderAndGoesOnAfterAFailure() throws Exception {
        FfmpegTaskQueue queue = new FfmpegTaskQueue(context);
        queue.enqueue(new RecordingTask("normal 1", "-version"));
        // Advancing the clock between enqueues gives each task a later time, so the two normal
        // tasks keep their arrival order.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        // An unknown option makes this run fail, to show that the queue carries on afterwards.
        queue.enqueue(new RecordingTask("normal 2", "-no-such-option"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        queue.enqueue(new RecordingTask("high", "-version"), FfmpegTaskQueue.Priority.High);
        // Three starts and three ends.
        runMainLooperUntil(6);

        // The queue hears of an end before the task does, so it starts the next one first.
        assertEquals(List.of("high", "normal 1", "high done", "normal 2", "normal 1 done",
                "normal 2 failed"), events);
    }

    @Test
    public void cancelsEveryTaskWhenTheInstallFails() throws Exception {
        // A non-empty folder where the binary goes can be neither deleted nor written.
        assertTrue(new File(context.getFilesDir(), "ffmpeg/blocker").mkdirs());
        FfmpegTaskQueue queue = new FfmpegTaskQueue(context);
        queue.enqueue(new RecordingTask("first", "-version"));
        queue.enqueue(new RecordingTask("second", "-version"));
        // No task runs; each is only cancelled, in enqueue order, giving two events.
        runMainLooperUntil(2);

        assertEquals(List.of("first cancelled", "second cancelled"), events);
    }

    @Test
    public void clearQueueCancelsWaitingTasks() throws Exception {
        FfmpegTaskQueue queue = new FfmpegTaskQueue(context);
        queue.enqueue(new RecordingTask("waiting", "-version"));
        // The cancel is recorded without any looper run, and the task never starts.
        queue.clearQueue();

        assertEquals(List.of("waiting cancelled"), events);
    }
}
