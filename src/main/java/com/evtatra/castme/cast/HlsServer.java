/*
 * Serves an HLS stream whose segments are transcoded by ffmpeg when they are requested. A request
 * for "<durationMs>_<source>.m3u8" gets a playlist of 10-second entries. A request for
 * "<index>_<source>.ts" or ".aac" is answered from an in-memory cache, or by queuing a SegmentTask
 * whose ffmpeg input is the decoded text after the first underscore. Concurrent requests for one
 * segment share a single task through pendingCallbacks and inProgressKeys, both guarded by lock.
 * The serving thread polls until a callback fills in its response, and a slow delivery is reported
 * to SlowTranscodeListener.
 */
package com.evtatra.castme.cast;

import android.net.Uri;
import android.util.Log;

import com.evtatra.castme.App;
import com.evtatra.castme.ffmpeg.CommandRunner;
import com.evtatra.castme.ffmpeg.Task2;
import com.evtatra.castme.ffmpeg.FfmpegTaskQueue;
import com.evtatra.castme.util.ByteCache;
import com.evtatra.castme.util.HttpServer;
import com.evtatra.castme.util.ResultCallback2;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class HlsServer extends HttpServer {
    private static final String TAG = "HlsServer";
    /**
     * Shared ffmpeg task queue obtained from the app.
     */
    private final FfmpegTaskQueue executor = App.getConnectionManager();
    /**
     * Requests waiting on each segment, keyed by decoded file name. An entry lives from the first
     * request until that segment's task reports.
     */
    private final Map<String, List<SegmentCallback>> pendingCallbacks
            = new HashMap<>();
    /**
     * Segments with a queued or running task, so a second request does not start another one.
     */
    private final Set<String> inProgressKeys = new HashSet<>();
    private final Object lock = new Object();
    /**
     * Finished segments keyed by file name, so repeated requests skip ffmpeg.
     */
    private final ByteCache cache = new ByteCache(30 * 1024 * 1024);
    private final SlowTranscodeListener slowListener;

    /**
     * One ffmpeg run covering startMs to endMs of the source. It reports to callback when the
     * runner succeeds or fails.
     */
    private static class SegmentTask implements Task2 {
        private static final String TAG = "SegmentTask";

        private final String url;
        private final File outputFile;
        private final long startMs;
        private final long endMs;
        private final boolean audioOnly;
        private final ResultCallback2<Void> callback;

        SegmentTask(String url, File outputFile, long startMs, long endMs,
                    boolean audioOnly, ResultCallback2<Void> callback) {
            this.url = url;
            this.outputFile = outputFile;
            this.startMs = startMs;
            this.endMs = endMs;
            this.audioOnly = audioOnly;
            this.callback = callback;
        }

        @Override
        public void execute(CommandRunner runner) {
            runner.run(buildArgs(), new ResultCallback2<String>() {
                @Override
                public void onError(Exception ex) {
                    callback.onError(ex);
                }

                @Override
                public void onSuccess(String result) {
                    Log.d(TAG, "onSuccess");
                    // The output is only logged. The callback gets no payload because the result
                    // is the file on disk.
                    for (String s : result.split("\n")) {
                        Log.d(TAG, s);
                    }
                    callback.onSuccess(null);
                }
            });
        }

        // ffmpeg arguments for transcoding one segment of the source into the output file
        private String[] buildArgs() {
            // Segment 3 runs from 30000 to 40000 ms, which gives -ss 30.0 and -t 10.0.
            double startS = startMs / 1000D;
            double durationS = (endMs - startMs) / 1000D;

            if (audioOnly) {
                // Audio-only segments ask for one extra second (-t 11.0 in that example). They
                // take only the first audio stream, encoded to stereo AAC at 128k.
                return new String[]{
                        "-y",
                        "-ss", String.valueOf(startS),
                        "-t", String.valueOf(durationS + 1),
                        "-i", url,
                        "-c:a", "libfdk_aac",
                        "-b:a", "128k",
                        "-ac", "2",
                        "-map", "0:a:0",
                        outputFile.getPath()
                };
            } else {
                // Video is re-encoded to H.264 at 24000/1001 fps with a GOP of 48 frames and muxed
                // as MPEG-TS. The "?" on each map lets a source that lacks that stream still
                // succeed.
                return new String[]{
                        "-y",
                        "-ss", String.valueOf(startS),
                        "-t", String.valueOf(durationS),
                        "-i", url,
                        "-c:v", "libx264",
                        "-r", "24000/1001",
                        "-g", "48",
                        "-threads", "0",
                        "-pix_fmt", "yuv420p",
                        "-preset", "ultrafast",
                        "-c:a", "libfdk_aac",
                        "-b:a", "128k",
                        "-ac", "2",
                        "-map", "0:0?",
                        "-map", "0:1?",
                        "-f", "mpegts",
                        "-mpegts_copyts", "1",
                        outputFile.getPath()
                };
            }
        }

        @Override
        public void cancel() {
            // Cancellation is reported as an error, so waiting requests get 404 and the segment
            // key is freed for a later retry.
            callback.onError(new Exception("The task was externally cancelled."));
        }
    }

    /**
     * One per waiting request. Each call sets that request's response.
     */
    private interface SegmentCallback {
        void onData(byte[] data);

        void onError(Throwable t);
    }

    interface SlowTranscodeListener {
        void onSlowTranscoding();
    }

    HlsServer(int port, SlowTranscodeListener transcodeListener) {
        super(port);
        slowListener = transcodeListener;
    }

    /**
     * Temporary output in the app's external files dir, such as "3_<title>.ts". The title passed
     * in is URI-encoded, so it holds no path separators.
     */
    private File segmentFile(final String title, final int index, final boolean audioOnly) {
        String ext = audioOnly ? ".aac" : ".ts";
        return new File(App.getInstance()
                                             .getExternalFilesDir(null).getPath() + "/" + index + "_" + title + ext);
    }

    private HttpServer.Response notFoundResponse() {
        return newFixedLengthResponse(HttpServer.Response.Status.NOT_FOUND, "application/x-mpegURL", "File not found");
    }

    /**
     * For durationMs 25000 the entries are 10.000000, 10.000000 and 5.000000, naming 0_, 1_ and
     * 2_<title>.ts, with a discontinuity tag before the second and third. A duration of 0 gives no
     * entries. Entries always end in .ts, so the playlist never points at .aac segments.
     */
    private HttpServer.Response playlistResponse(final String title, long durationMs) {
        StringBuilder playlistBuilder = new StringBuilder("");
        playlistBuilder.append("#EXTM3U\n");
        playlistBuilder.append("#EXT-X-VERSION:3\n");
        playlistBuilder.append("#EXT-X-MEDIA-SEQUENCE:0\n");
        playlistBuilder.append("#EXT-X-ALLOW-CACHE:YES\n");
        playlistBuilder.append("#EXT-X-TARGETDURATION:10\n");

        long curPos = 0;

        // One 10 second segment per entry, the last one may be shorter
        while (curPos < durationMs) {
            if (curPos != 0) {
                playlistBuilder.append("#EXT-X-DISCONTINUITY\n");
            }

            playlistBuilder.append("#EXTINF:");
            long leftMs = durationMs - curPos;
            if (leftMs >= 10000) {
                playlistBuilder.append(String.format(Locale.US, "%.6f", (double) 10));
            } else {
                playlistBuilder.append(String.format(Locale.US, "%.6f", leftMs / 1000D));
            }
            playlistBuilder.append(",\n");
            playlistBuilder.append((int) (curPos / 10000));
            playlistBuilder.append("_");
            playlistBuilder.append(title);
            playlistBuilder.append(".ts");
            playlistBuilder.append("\n");

            curPos += 10000;
        }
        playlistBuilder.append("#EXT-X-ENDLIST");
        ByteArrayInputStream fis = new ByteArrayInputStream(playlistBuilder.toString().getBytes());
        HttpServer.Response r = newChunkedResponse(HttpServer.Response.Status.OK, "application/x-mpegURL", fis);

        r.addHeader("Access-Control-Allow-Origin", "*");
        r.addHeader("Content-Type", "application/x-mpegURL");
        return r;
    }

    /**
     * Sent with the exact array length, read through a 64 KiB buffer.
     */
    private HttpServer.Response segmentResponse(byte[] segment) {
        InputStream fis = new BufferedInputStream(new ByteArrayInputStream(segment), 64 * 1024);
        HttpServer.Response r = newFixedLengthResponse(HttpServer.Response.Status.OK, "application/x-mpegURL", fis, segment.length);
        r.addHeader("Access-Control-Allow-Origin", "*");
        r.addHeader("Content-Type", "application/x-mpegURL");
        return r;
    }

    @Override
    public HttpServer.Response serve(IHTTPSession session) {
        Log.d(TAG, "Serve " + session.getUri());
        // The first "/" is dropped and the rest decoded, so "/3_name.ts" becomes "3_name.ts".
        String fileName = Uri.decode(session.getUri().replaceFirst("/", ""));

        // The text before the first underscore is a number: the duration for playlists, the index
        // for segments. A name with no underscore makes the number parse below throw.
        int orderEndIndex = fileName.indexOf("_");
        // The title runs up to the last dot, so dots inside it are kept. It is re-encoded for
        // playlist entries and file names.
        String title = fileName.substring(orderEndIndex + 1, fileName.lastIndexOf("."));
        String titleEncoded = Uri.encode(title);

        if (fileName.endsWith(".m3u8")) {
            long durationMs = Long.parseLong(fileName.substring(0, orderEndIndex));
            return playlistResponse(titleEncoded, durationMs);
        }

        // Any segment name not ending in .aac is treated as video.
        final boolean audioOnly = fileName.endsWith(".aac");
        final long startTime = System.currentTimeMillis();
        final AtomicReference<HttpServer.Response> response = new AtomicReference<>();
        final AtomicBoolean responseFromCache = new AtomicBoolean();

        // Cache hits are answered at once without taking the lock.
        byte[] segment = cache.get(fileName);

        final int order = Integer.parseInt(fileName.substring(0, orderEndIndex));

        if (segment != null) {
            responseFromCache.set(true);
            response.set(segmentResponse(segment));
        } else {
            // Registration and the in-progress check share the lock with the task callbacks. A
            // callback is therefore never added to a list the finishing task has already drained;
            // a late request gets a fresh list and a new task.
            synchronized (lock) {
                if (!pendingCallbacks.containsKey(fileName)) {
                    pendingCallbacks.put(fileName, new ArrayList<SegmentCallback>());
                }
                List<SegmentCallback> pending = pendingCallbacks.get(fileName);
                pending.add(new SegmentCallback() {
                    @Override
                    public void onData(byte[] data) {
                        responseFromCache.set(true);
                        response.set(segmentResponse(data));
                    }

                    @Override
                    public void onError(Throwable t) {
                        Log.w(TAG, t);
                        response.set(notFoundResponse());
                    }
                });

                // Only one transcoding task per segment; later requests wait for its result
                if (!inProgressKeys.contains(fileName)) {
                    inProgressKeys.add(fileName);
                    final File segmentFile = segmentFile(titleEncoded, order, audioOnly);
                    // Segment n covers 10000·n to 10000·(n+1) ms, matching the 10-second playlist
                    // entries. The long casts keep large indexes from overflowing int arithmetic.
                    long startMs = 10000 * (long) order;
                    long endMs = 10000 * (long) (order + 1);
                    // The decoded title, not the encoded one, is ffmpeg's input.
                    SegmentTask task = new SegmentTask(title, segmentFile, startMs,
                            endMs, audioOnly, new ResultCallback2<Void>() {
                        @Override
                        public void onError(Exception ex) {
                            synchronized (lock) {
                                Log.w(TAG, ex);
                                inProgressKeys.remove(fileName);
                                // Each waiting request gets the error and answers 404. Removing
                                // the key lets a later request retry.
                                for (SegmentCallback callback : pendingCallbacks.remove(fileName)) {
                                    callback.onError(ex);
                                }
                            }
                        }

                        @Override
                        public void onSuccess(Void result) {
                            synchronized (lock) {
                                inProgressKeys.remove(fileName);
                                List<SegmentCallback> callbacks = pendingCallbacks.remove(fileName);
                                try {
                                    // The segment is loaded into memory, cached, and the temporary
                                    // file deleted before the waiting requests are released.
                                    byte[] segment = readFile(segmentFile);
                                    cache.put(fileName, segment);
                                    if (!segmentFile.delete()) {
                                        Log.w(TAG, "File " + segmentFile.getName() + " was not deleted.");
                                    }
                                    for (SegmentCallback c : callbacks) {
                                        c.onData(segment);
                                    }
                                } catch (IOException e) {
                                    // A read failure fails every waiting request, and nothing is
                                    // cached.
                                    for (SegmentCallback c : callbacks) {
                                        c.onError(e);
                                    }
                                }
                            }
                        }
                    });
                    executor.enqueue(task, FfmpegTaskQueue.Priority.High);
                }
            }
        }

        // Polls every 100 ms. The callbacks only set the atomic reference, so the waiting happens
        // on the serving thread.
        while (response.get() == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.w(TAG, "", e);
                // An interrupt ends the wait with a 404.
                response.set(notFoundResponse());
            }
        }

        double seconds = (System.currentTimeMillis() - startTime) / 1000D;
        Log.d(TAG, "Response for " + fileName + " created in " + seconds + " seconds.");

        // Reported only when a segment other than the first was actually delivered, from the cache
        // or a finished transcode and not an error, and the delivery took over 9.5 s.
        if (order > 0 && responseFromCache.get() && seconds > 9.5) {
            if (slowListener != null) {
                slowListener.onSlowTranscoding();
            }
        }

        return response.get();
    }

    /**
     * The array is sized from the file length at the start and filled by 64 KiB reads.
     */
    private byte[] readFile(File file) throws IOException {
        BufferedInputStream in = null;
        byte[] bytes = new byte[(int) file.length()];
        try {
            byte[] buf = new byte[64 * 1024];
            in = new BufferedInputStream(new FileInputStream(file), buf.length);
            int bytesRead;
            int destPos = 0;
            while ((bytesRead = in.read(buf)) != -1) {
                System.arraycopy(buf, 0, bytes, destPos, bytesRead);
                destPos += bytesRead;
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.w(TAG, e);
                }
            }
        }
        return bytes;
    }
}
