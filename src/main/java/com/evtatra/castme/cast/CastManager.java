/*
 * Keeps at most one cast session at a time and gives the rest of the app its playback state and
 * controls. Construction starts a local HLS server on port 1235 and a file server on port 1234.
 * Session callbacks arrive through sessionListener. They refresh the foreground notification in
 * the BackgroundService passed to setService, hold a partial wake lock while media is loaded, and
 * fan out to the registered CastListeners. Slow transcoding reported by the HLS server is passed
 * on to the session as a "slowTranscoding" message.
 */
package com.evtatra.castme.cast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.evtatra.castme.App;
import com.evtatra.castme.analytics.AnalyticsTracker;
import com.evtatra.castme.cast.session.CastController;
import com.evtatra.castme.common.Optional;
import com.evtatra.castme.common.Preconditions;
import com.evtatra.castme.media.playback.MediaItem;
import com.evtatra.castme.pages.MainActivity;
import com.evtatra.castme.pages.rate.RatePopupManager;
import com.evtatra.castme.util.BackgroundService;
import com.vicast.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CastManager {
    /**
     * Also used as the wake lock tag.
     */
    private static final String logTag = CastManager.class.getPackage().getName() + ".d";

    private CastController castSession;

    private final List<CastListener> listeners = new ArrayList<>();

    /**
     * Declared before hlsServer because field initializers run in textual order. If it came after,
     * the server would be built with a null listener.
     */
    private final HlsServer.SlowTranscodeListener transcodeListener = new HlsServer.SlowTranscodeListener() {
        @Override
        public void onSlowTranscoding() {
            CastManager.this.onTranscodingSlow();
            if (castSession != null) {
                castSession.sendMessage("slowTranscoding");
            }
        }
    };

    /**
     * Fixed ports. The HLS server serves transcoded segments and the file server serves files as
     * stored.
     */
    private final HlsServer hlsServer = new HlsServer(1235, transcodeListener);
    private final FileServer fileServer = new FileServer(1234);
    private final PowerManager.WakeLock wakeLock;
    private final AnalyticsTracker analytics;
    private BackgroundService service;

    public enum Rotation {
        LEFT("Left"),
        RIGHT("Right");

        private String label;

        Rotation(String text) {
            label = text;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * A server that fails to start is only logged, so the manager is still built and can control
     * sessions.
     */
    public CastManager(Context context) {
        fileServer.setContext(context);
        try {
            hlsServer.start();
            fileServer.start();
        } catch (IOException e) {
            Log.w(logTag, e);
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, logTag);
        analytics = App.getAnalyticsTracker();
    }

    /**
     * Callbacks from the active session. disconnect clears them from the session before dropping
     * it, because these methods dereference castSession.
     */
    private final CastController.ControllerListener sessionListener = new CastController.ControllerListener() {
        @Override
        public void onError() {
            for (CastListener l : listeners) {
                l.onError();
            }
        }

        @Override
        public void onProgress(long millis) {
            // Each progress tick rebuilds the notification so its progress bar follows playback.
            showNotification(millis);
            for (CastListener l : listeners) {
                l.onPositionChanged(millis);
            }
        }

        @Override
        public void onStateChanged() {
            // The wake lock follows whether media is loaded. It is acquired while media is loaded;
            // otherwise it is released and the foreground notification is removed.
            if (castSession.hasMedia()) {
                acquireWakeLock();
            } else {
                releaseWakeLock();
                if (service != null) {
                    service.stopForeground(true);
                }
            }
            // This fires on every state change, not only when the session ends.
            for (CastListener l : listeners) {
                l.onSessionStopped();
            }
            // A session that has lost its connection is torn down through disconnect, which
            // notifies the listeners a second time.
            if (!castSession.isConnected()) {
                disconnect();
            }
        }
    };

    /**
     * Does nothing unless media is loaded and a service is attached.
     */
    private void showNotification(long currentPosition) {
        if (isPlaying() && service != null) {
            Optional<MediaItem> m = getCurrentMedia();
            if (!m.isPresent()) {
                return;
            }
            MediaItem mediaItem = m.get();

            Intent showTaskIntent = new Intent(service, MainActivity.class);
            showTaskIntent.setAction("OPEN_FROM_CAST_SERVICE_NOTIFICATION_ACTION");
            PendingIntent contentIntent = PendingIntent.getActivity(
                    service,
                    0,
                    showTaskIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            double duration = mediaItem.getDuration();
            int completion = 0;
            // Progress is position over duration as a truncated percentage: 30000 of 120000 gives
            // 25. A zero duration leaves it at 0.
            if (duration != 0) {
                completion = (int)(((double)currentPosition / duration) * 100);
            }

            Intent closeIntent = new Intent(service, BackgroundService.class);
            closeIntent.setAction("ACTION_DISCONNECT");
            PendingIntent disconnectPendingIntent = PendingIntent.getService(service, 0, closeIntent, 0);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(service, ensureNotificationChannel());
            builder.setSmallIcon(R.drawable.status_bar_icon);
            builder.setContentIntent(contentIntent);
            builder.setAutoCancel(false);
            builder.addAction(R.drawable.ic_close_black_24dp, service.getResources().getString(R.string.cast_disconnect), disconnectPendingIntent);
            builder.setPriority(Integer.MAX_VALUE);
            builder.setContentTitle(mediaItem.getTitle());
            builder.setPriority(Integer.MAX_VALUE);

            // Images have no playback position to show
            if (mediaItem.getKind() != MediaItem.MediaType2.Image) {
                builder.setProgress(100, completion, false);
            }

            // Reusing id 111 makes each update replace the same foreground notification instead of
            // adding a new one.
            service.startForeground(111, builder.build());
        }
    }

    /**
     * The check is needed because wake locks are reference counted by default, so a second acquire
     * would need a second release.
     */
    private void acquireWakeLock() {
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    /**
     * Below Android O there are no channels and the builder ignores the empty id. On O and later
     * the channel, keyed by package name, is created on every call; recreating an existing id does
     * not add a duplicate.
     */
    private String ensureNotificationChannel() {
        String channelId = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return channelId;
        }

        channelId = service.getPackageName();
        String channelName = "Cast Service";
        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        return channelId;
    }

    private void releaseWakeLock() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void addListener(CastListener listener) {
        Preconditions.checkNotNull(listener);
        listeners.add(listener);
    }

    /**
     * Without a session nothing happens. Otherwise the cast waits until the session reports it is
     * connected.
     */
    public void loadMedia(final MediaItem mediaItem) {
        if (castSession == null) {
            Log.w(logTag, "Cast device is not set.");
            return;
        }

        castSession.whenConnected(new Runnable() {
            @Override
            public void run() {
                // Checked again because disconnect may clear the session before the deferred
                // runnable runs.
                if (castSession != null) {
                    RatePopupManager.Instance.countCast();
                    castSession.cast(mediaItem);
                }
            }
        });
    }

    /** Set a new Cast session. **/
    public void setCastSession(CastController castSession) {
        /** Clean any current casting setting down. **/
        if (castSession != null) {
            disconnect();
        }

        this.castSession = castSession;
        // The listener is attached before connect, so callbacks raised while connecting already
        // reach sessionListener.
        castSession.addListener(sessionListener);
        this.castSession.connect();
    }

    /**
     * Works with no session too: the wake lock and foreground notification are still dropped, and
     * listeners are still told the session stopped.
     */
    public void disconnect() {
        if (castSession != null) {
            castSession.disconnect();
            // Detaching listeners before clearing the field keeps late session callbacks from
            // reaching sessionListener, which dereferences castSession.
            castSession.clearListeners();
            castSession = null;
        }

        releaseWakeLock();
        if (service != null) {
            service.stopForeground(true);
        }

        for (CastListener l : listeners) {
            l.onSessionStopped();
        }
    }

    public Optional<MediaItem> getCurrentMedia() {
        return castSession == null ? Optional.<MediaItem>absent() : castSession.getCurrentItem();
    }

    /**
     * The session's idle state is reported as loading.
     */
    public boolean isLoading() {
        return castSession != null && castSession.isIdle();
    }

    public boolean isPlaying() {
        return castSession != null && castSession.hasMedia();
    }

    /**
     * True as soon as a session is set, before its connect has finished.
     */
    public boolean isConnected() {
        return castSession != null;
    }

    public boolean canPause() {
        return castSession != null && castSession.isPlaying();
    }

    public boolean canResume() {
        return castSession != null && castSession.isPaused();
    }

    public void pause() {
        if (castSession != null) {
            castSession.pause();
        }
    }

    public void resume() {
        if (castSession != null) {
            castSession.play();
        }
    }

    /**
     * Concrete with empty bodies, so callers override only the events they need.
     */
    public static class CastListener {
        public void onError() { }
        public void onPositionChanged(long position) { }
        public void onSessionStopped() { }
    }

    public void removeListener(CastListener listener) {
        Preconditions.checkNotNull(listener);
        listeners.remove(listener);
    }

    private void onTranscodingSlow() {}

    /**
     * Sends "rotateLeft" or "rotateRight", built from the enum label.
     */
    public void rotate(Rotation rotation) {
        if (castSession == null) {
            return;
        }

        castSession.sendMessage("rotate" + rotation.toString());
    }

    /**
     * Until this is set, showing the notification and leaving the foreground are skipped.
     */
    public void setService(BackgroundService service) {
        this.service = service;
    }
}
