/*
 * Runs ffmpeg on a video source, either rendering one JPEG frame as a thumbnail or only probing
 * the file, then parses ffmpeg's text output into a VideoInfo. The thumbnail path is fixed at
 * construction, inside a "thumbnails" folder under the app's external files directory. As a Task2
 * it is handed a CommandRunner by the queue. It builds the argument list, parses the runner's
 * output on success and reports the VideoInfo or an error through its own callback. Cancellation
 * only reports an error to that callback.
 */
package com.evtatra.castme.cast.media;

import android.net.Uri;
import android.util.Log;

import com.evtatra.castme.App;
import com.evtatra.castme.ffmpeg.CommandRunner;
import com.evtatra.castme.ffmpeg.Task2;
import com.evtatra.castme.video.model.VideoInfo;
import com.evtatra.castme.util.ResultCallback2;
import com.evtatra.castme.util.UriUtils;

import java.io.File;
import java.io.IOException;

final class ThumbnailExtractor implements Task2 {

    private static final String LOG_TAG = ThumbnailExtractor.class.getSimpleName();

    private final Uri source;
    private final long durationMs;
    private final ResultCallback2<VideoInfo> callback;
    private final boolean forceRefresh;
    private final File thumbFile;

    ThumbnailExtractor(Uri source, long durationMs, boolean forceRefresh, ResultCallback2<VideoInfo> callback) {
        this.source = source;
        this.durationMs = durationMs;
        this.callback = callback;
        this.forceRefresh = forceRefresh;
        this.thumbFile = createThumbFile();
    }

    private String[] buildCommand() {
        String[] cmd;
        // A thumbnail is rendered for a local source that has none yet, or when a refresh is forced;
        // otherwise only metadata is probed.
        boolean allowed = (forceRefresh || !thumbFile.exists()) && !UriUtils.isRemoteUri(source);
        if (allowed) {
            cmd = buildThumbnailArgs();
        } else {
            cmd = buildMetadataArgs();
        }

        return cmd;
    }

    /**
     * Decodes one frame into ffmpeg's null muxer with debug logging, so the stream info (Duration,
     * Video:, Audio:) is printed without writing any file.
     */
    private String[] buildMetadataArgs() {
        return new String[] {
                "-loglevel",
                "debug",
                "-i",
                getInputPath(),
                "-vframes",
                "1",
                "-f",
                "null",
                "-"
        };
    }

    /**
     * The seek offset is half the duration in whole seconds, capped at 10 and computed with
     * integer division. For example, 7000 ms gives "-ss 3", 60000 ms gives 10 and 0 gives 0.
     * ffmpeg also prints the stream info that parseVideoInfo reads.
     */
    private String[] buildThumbnailArgs() {
        return new String[] {
                "-ss",
                String.valueOf(Math.min(durationMs / 2000, 10L)),
                "-i",
                getInputPath(),
                "-frames:v",
                "1",
                thumbFile.getAbsolutePath()
        };
    }

    /**
     * Remote URIs are passed to ffmpeg as-is; local ones become absolute file paths.
     */
    private String getInputPath() {
        return UriUtils.isRemoteUri(source) ? source.toString() : new File(source.getPath()).getAbsolutePath();
    }

    /**
     * A failed mkdirs is only logged, and the directory is returned anyway, so a later thumbnail
     * write can fail.
     */
    private static File getThumbDir() {
        File dir = new File(App.getInstance().getExternalFilesDir(null), "thumbnails");
        if (!dir.exists()) {
            try {
                if (!dir.mkdirs()) {
                    throw new IOException("The thumbnails directory failed to create.");
                }
            } catch (IOException e) {
                Log.w(LOG_TAG, e);
            }
        }

        return dir;
    }

    /**
     * A local file "clip.mp4" maps to "THB_clip.mp4.jpg". Every non-local source maps to the same
     * shared file name.
     */
    private File createThumbFile() {
        String fileName = UriUtils.isLocalFile(source) ? new File(source.getPath()).getName() : "DUMMY_THUMBNAIL";
        return new File(getThumbDir(), String.format("THB_%s.jpg", fileName));
    }

    /**
     * Returns the token between the first space after fieldName and the next space. For example,
     * "Video: h264 (High)" gives "h264". If no space follows the token, substring throws, and the
     * caller turns this into onError.
     */
    private String extractField(String output, String fieldName) {
        int start = output.indexOf(" ", output.indexOf(fieldName)) + 1;
        int end = output.indexOf(" ", start);
        return output.substring(start, end);
    }

    /**
     * Parses "Duration: 00:01:02.50, start..." into 0 h, 1 min and 2.5 s, which gives 60000 + 2500
     * = 62500 ms. "N/A" yields 0.
     */
    private long parseDuration(String output) {
        long durationMs = 0;

        int start = output.indexOf(" ", output.indexOf("Duration:")) + 1;
        int end = output.indexOf(",", start);
        String durationStr = output.substring(start, end);
        if (!"N/A".equals(durationStr)) {
            String[] parts = durationStr.split(":");
            int hours = Integer.parseInt(parts[0]);
            int minutes = Integer.parseInt(parts[1]);
            double seconds = Double.parseDouble(parts[2]);

            durationMs += hours * 60 * 60 * 1000 + minutes * 60 * 1000;
            durationMs += (long) (seconds * 1000);
        }

        return durationMs;
    }

    /**
     * Absent fields become "" or 0. The thumbnail URI is always the thumbFile path, even after a
     * metadata-only run that wrote no image.
     */
    private VideoInfo parseVideoInfo(String output) {
        String videoCodec = output.contains("Video:") ? extractField(output, "Video:") : "";
        String audioCodec = output.contains("Audio:") ? extractField(output, "Audio:") : "";
        long durationMs = output.contains("Duration:") ? parseDuration(output) : 0;

        return new VideoInfo(source, Uri.fromFile(thumbFile), videoCodec, audioCodec, durationMs);
    }

    @Override
    public void execute(CommandRunner runner) {
        runner.run(buildCommand(), new ResultCallback2<String>() {
            @Override
            public void onError(Exception error) {
                callback.onError(new Exception("Can't extract video metadata.", error));
            }

            @Override
            public void onSuccess(String result) {
                Log.d(LOG_TAG, "onSuccess");
                for (String line : result.split("\n")) {
                    Log.d(LOG_TAG, line);
                }

                try {
                    VideoInfo video = parseVideoInfo(result);
                    if (video.isPlayable()) {
                        callback.onSuccess(video);
                    } else {
                        callback.onError(new Exception("Ffmpeg extracted metadata but VideoInfo is no valid -> " + video));
                    }
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        });
    }

    @Override
    public void cancel() {
        // Nothing runs on cancel; the owner only learns of it through onError.
        callback.onError(new Exception("The task was externally cancelled."));
    }
}
