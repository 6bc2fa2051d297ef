// Stand-in for Google Play services' Cast framework, which needs Google Play services (absent here).
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The media player of the stand-in receiver. load() fetches the content over HTTP on a background
 * thread as a receiver would (for HLS the playlist, then its first segment), then plays: the
 * position advances with SystemClock.elapsedRealtime(). A failed fetch leaves the player idle with
 * IDLE_REASON_ERROR. Callbacks and results are delivered on the main thread.
 */
public class RemoteMediaClient {

    public static final int STATUS_FAILED = 2100;
    public static final int STATUS_REPLACED = 2103;

    private static final String TAG = "RemoteMediaClient";

    public interface MediaChannelResult extends Result {
        JSONObject getCustomData();
    }

    /** Told of the player's changes; override what is needed. */
    public abstract static class Callback {
        /**
         * The library's Callback has further methods, such as onMetadataUpdated and
         * onQueueStatusUpdated; only these two exist here, and only they are ever called.
         */
        public void onStatusUpdated() {
        }

        public void onSendingRemoteMediaRequest() {
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long position;
    private long positionTime;
    private long[] activeTrackIds = new long[0];
    /** Counts loads and stops, so a fetch that ends after a newer request is dropped. */
    private int requestCount;

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public PendingResult<MediaChannelResult> load(final MediaInfo info, final boolean autoplay) {
        final BasePendingResult<MediaChannelResult> result = new BasePendingResult<>();
        final int request = ++requestCount;
        onSending();
        mediaInfo = info;
        playerState = MediaStatus.PLAYER_STATE_BUFFERING;
        idleReason = MediaStatus.IDLE_REASON_NONE;
        activeTrackIds = new long[0];
        setPosition(0);
        onStatus();
        new Thread(() -> {
            final String error = fetch(info);
            mainHandler.post(() -> {
                if (request != requestCount) {
                    result.setResult(channelResult(new Status(STATUS_REPLACED)));
                    return;
                }
                if (error == null) {
                    playerState = autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
                    setPosition(0);
                } else {
                    Log.w(TAG, "Load failed: " + error);
                    playerState = MediaStatus.PLAYER_STATE_IDLE;
                    idleReason = MediaStatus.IDLE_REASON_ERROR;
                }
                result.setResult(channelResult(error == null ? Status.RESULT_SUCCESS
                        : new Status(STATUS_FAILED, error)));
                onStatus();
            });
        }, "cast-receiver-load").start();
        return result;
    }

    public PendingResult<MediaChannelResult> play() {
        if (!hasMediaSession()) {
            return done(false);
        }
        if (playerState == MediaStatus.PLAYER_STATE_PAUSED) {
            setPosition(getApproximateStreamPosition());
            playerState = MediaStatus.PLAYER_STATE_PLAYING;
        }
        return done(true);
    }

    public PendingResult<MediaChannelResult> pause() {
        if (!hasMediaSession()) {
            return done(false);
        }
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            setPosition(getApproximateStreamPosition());
            playerState = MediaStatus.PLAYER_STATE_PAUSED;
        }
        return done(true);
    }

    public PendingResult<MediaChannelResult> stop() {
        if (!hasMediaSession()) {
            return done(false);
        }
        requestCount++;
        setPosition(getApproximateStreamPosition());
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        idleReason = MediaStatus.IDLE_REASON_CANCELED;
        return done(true);
    }

    public PendingResult<MediaChannelResult> setActiveMediaTracks(long[] trackIds) {
        if (!hasMediaSession()) {
            return done(false);
        }
        activeTrackIds = trackIds == null ? new long[0] : trackIds.clone();
        return done(true);
    }

    /** The style is kept on the loaded MediaInfo (getMediaInfo().getTextTrackStyle()). */
    public PendingResult<MediaChannelResult> setTextTrackStyle(TextTrackStyle style) {
        if (!hasMediaSession()) {
            return done(false);
        }
        mediaInfo.setTextTrackStyle(style);
        return done(true);
    }

    public PendingResult<MediaChannelResult> requestStatus() {
        return done(mediaInfo != null);
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public MediaStatus getMediaStatus() {
        if (mediaInfo == null) {
            return null;
        }
        return new MediaStatus(mediaInfo, playerState, activeTrackIds.clone());
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public boolean hasMediaSession() {
        return mediaInfo != null && playerState != MediaStatus.PLAYER_STATE_IDLE;
    }

    /** In milliseconds; advances while playing. */
    public long getApproximateStreamPosition() {
        // The library scales the elapsed time by the playback rate and stops at the stream's
        // duration; here the position grows by the full elapsed time while playing, with no upper
        // bound.
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            return position + SystemClock.elapsedRealtime() - positionTime;
        }
        return position;
    }

    private void setPosition(long position) {
        this.position = position;
        positionTime = SystemClock.elapsedRealtime();
    }

    /** A command's end: a success is a new status. */
    private PendingResult<MediaChannelResult> done(boolean success) {
        if (success) {
            // These callbacks run at once on the calling thread, and the result is already set
            // before the command returns; in the library the status update follows the receiver's
            // answer.
            onSending();
            onStatus();
        }
        BasePendingResult<MediaChannelResult> result = new BasePendingResult<>();
        result.setResult(channelResult(success ? Status.RESULT_SUCCESS : new Status(STATUS_FAILED)));
        return result;
    }

    private static MediaChannelResult channelResult(final Status status) {
        return new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public JSONObject getCustomData() {
                // No receiver answers here, so the custom data is always null.
                return null;
            }
        };
    }

    private void onSending() {
        for (Callback callback : callbacks) {
            callback.onSendingRemoteMediaRequest();
        }
    }

    private void onStatus() {
        for (Callback callback : callbacks) {
            callback.onStatusUpdated();
        }
    }

    /** Reads the media as a receiver would; returns null on success, else what went wrong. */
    private static String fetch(MediaInfo info) {
        try {
            URL url = new URL(info.getContentId());
            String type = info.getContentType() == null ? "" : info.getContentType().toLowerCase(Locale.ROOT);
            boolean playlist = type.contains("mpegurl") || isPlaylist(url);
            // A master playlist names a media playlist, which names the segments.
            for (int depth = 0; playlist && depth < 3; depth++) {
                String next = null;
                // Each playlist level reads at most 1 MiB and follows the first line that is
                // neither blank nor a tag, resolved against that playlist's URL. At most three
                // levels are followed. After that, no more than 64 KiB of the final URL is read,
                // so only the start of the media is checked.
                String text = new String(read(url, 1 << 20), StandardCharsets.UTF_8);
                for (String line : text.split("\r?\n")) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        next = line;
                        break;
                    }
                }
                if (next == null) {
                    return "no entry in playlist " + url;
                }
                url = new URL(url, next);
                playlist = isPlaylist(url);
            }
            read(url, 1 << 16);
            return null;
        } catch (IOException | RuntimeException e) {
            return e.toString();
        }
    }

    private static boolean isPlaylist(URL url) {
        return url.getPath().toLowerCase(Locale.ROOT).endsWith(".m3u8");
    }

    private static byte[] read(URL url, int max) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(60000);
        try {
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code < 200 || code > 299) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while (out.size() < max && (n = in.read(buffer, 0, Math.min(buffer.length, max - out.size()))) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            if (out.size() == 0) {
                throw new IOException("no data from " + url);
            }
            return out.toByteArray();
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }
}
