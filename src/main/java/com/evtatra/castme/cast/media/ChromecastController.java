/*
 * Drives one media route's Cast session and mirrors its playback state to the listeners of the
 * base class. connect() registers a session listener and selects the route; that listener's start
 * and resume callbacks call attachSession, which stores the session, starts a status poll every
 * 1000 ms, subscribes to custom-namespace messages and subtitle preference changes, and runs any
 * action queued by whenConnected. Casting goes through castItem, which builds a MediaInfo
 * asynchronously, records the item under its content id in loadedItems, loads it on the remote
 * media client and then pushes the subtitle style. The session field is the shared connection
 * state: the queries and commands test it before touching the remote media client, and
 * detachSession clears it and undoes what attachSession set up.
 */
package com.evtatra.castme.cast.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;

import androidx.mediarouter.media.MediaRouter;

import com.evtatra.castme.App;
import com.evtatra.castme.analytics.AnalyticsTracker;
import com.evtatra.castme.cast.session.CastController;
import com.evtatra.castme.common.Optional;
import com.evtatra.castme.common.Preconditions;
import com.evtatra.castme.media.playback.MediaItem;
import com.evtatra.castme.util.MainThreadExecutor;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.vicast.R;

import app.promise.Callback;
import app.promise.PendingCheck;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChromecastController extends CastController {

    private static final String LOG_TAG = ChromecastController.class.getSimpleName();

    private final SessionManager sessionManager;

    private final Handler handler;

    private final MediaRouter.RouteInfo route;

    private final AnalyticsTracker analytics;

    private final Context context;

    /**
     * Maps the content id of each MediaInfo prepared by castItem to the MediaItem it came from, so
     * getCurrentItem can turn the receiver's current media back into an item; entries are only
     * added here, and a repeated content id replaces the earlier item.
     */
    private final Map<String, MediaItem> loadedItems = new HashMap<>();

    private final CastMediaBuilder castHelper;

    /**
     * Non-null exactly while connected: attachSession sets it, detachSession clears it, and
     * isConnected only tests it.
     */
    private CastSession session;

    /**
     * The media preparation started by the latest castItem call; while it is pending, castItem
     * drops new requests and isIdle reports true.
     */
    private PendingCheck pendingPrepare;

    /**
     * A single slot for a whenConnected action: a later call replaces an earlier one,
     * attachSession runs it once and clears it, and disconnect drops it.
     */
    private Runnable pendingAction;

    /**
     * Only a started or resumed session is attached, and only an ended or suspended one is
     * detached; the other callbacks just log, so a failed start or resume leaves the controller
     * disconnected.
     */
    private final SessionManagerListener<CastSession> sessionListener = new SessionManagerListener<CastSession>() {

        @Override
        public void onSessionEnded(CastSession session, int error) {
            Log.d(LOG_TAG, "onSessionEnded " + error);
            detachSession();
        }

        @Override
        public void onSessionEnding(CastSession castSession) {
            Log.d(LOG_TAG, "onSessionStartFailed");
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
            Log.d(LOG_TAG, "onSessionResumeFailed " + error);
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            Log.d(LOG_TAG, "onSessionResumed " + wasSuspended);
            attachSession(session);
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
            Log.d(LOG_TAG, "onSessionResuming " + sessionId);
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
            Log.d(LOG_TAG, "onSessionStartFailed " + error);
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            Log.d(LOG_TAG, "onSessionStarted " + sessionId);
            attachSession(session);
        }

        @Override
        public void onSessionStarting(CastSession session) {
            Log.d(LOG_TAG, "onSessionStarting");
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
            Log.d(LOG_TAG, "onSessionSuspended " + reason);
            detachSession();
        }
    };

    /**
     * Receives messages on the custom namespace registered in attachSession; the payload is split
     * on commas and only its first field is examined.
     */
    private final Cast.MessageReceivedCallback messageListener = new Cast.MessageReceivedCallback() {
        @Override
        public void onMessageReceived(CastDevice device, String namespace, String message) {

            Log.d(LOG_TAG, "Receiving message: " + message);

            // ignore the message if we are not connected, or there is no
            // remote media client
            if (isConnected() == false) {
                return;
            }

            RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();

            if (remoteMediaClient == null) {
                return;
            }

            // For a message "A,B", params[0] is "A"; a message without a comma is its own single
            // field.
            String[] params = message.split(",");
            String idLink = params[0];
            // When the receiver reports it cannot transcode the audio, the current item is cast
            // again with setPosition false, whereas cast() passes true.
            if ("AUDIO_TRANSCODING_NOT_SUPPORTED".equals(idLink)) {

                final Optional<MediaItem> currentItem = getCurrentItem();
                if (currentItem.isPresent()) {

                    if (!isConnected()) {
                        return;
                    }

                    noop();
                    castItem(currentItem.get(), false);
                }

            }
        }
    };

    /**
     * Status poll started by attachSession. Each tick on a connected session with a media client
     * asks for fresh status after a finished playback, reports progress while the player is not
     * idle and signals a state change; it then reposts itself.
     */
    private final Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {

            if (!isConnected()) {
                return;
            }

            RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
            if (remoteMediaClient == null) {
                // media not initialized
            } else {

                final MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
                if (mediaInfo != null) {
                    int idleReason = remoteMediaClient.getIdleReason();

                    // playback finished, refresh the status
                    if (idleReason == MediaStatus.IDLE_REASON_FINISHED) {
                        remoteMediaClient.requestStatus();
                    }
                }

                if (mediaInfo == null) {
                    // no media, ignore
                } else {
                    // Progress is only sent while media is loaded and the player is buffering,
                    // playing or paused, but the state change below fires on every tick that has a
                    // media client.
                    if (remoteMediaClient.getPlayerState() != MediaStatus.PLAYER_STATE_IDLE) {
                        for (ControllerListener listener : listeners) {
                            listener.onProgress(remoteMediaClient.getApproximateStreamPosition());
                        }
                    }
                }

                for (ControllerListener listener : listeners) {
                    listener.onStateChanged();
                }

            }

            // Reposting last keeps the chain alive; the early return above when disconnected ends
            // it, and detachSession also removes any post still queued.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Parses the opacity entry at the saved index as hex, so an entry "80" gives 128; when the
     * loop finds no matching index the result is 0xFF, fully opaque.
     */
    private int getSubtitleOpacity() {
        Resources resources = context.getResources();

        String[] values = resources.getStringArray(R.array.subtitles_background_opacity);
        for (int i = 0; i < values.length - 1; i++) {
            if (i == App.getSettings().getSubtitleOpacityIndex()) {
                return Integer.parseInt(values[i], 16);
            }
        }

        return Integer.parseInt("FF", 16);
    }

    /**
     * Returns the family name at the saved index; when the loop does not match, the same index is
     * read directly, which throws ArrayIndexOutOfBoundsException if it lies outside the array.
     */
    private String getSubtitleFontFamily() {
        Resources resources = context.getResources();

        String[] values = resources.getStringArray(R.array.subs_font_families);
        for (int i = 0; i < values.length - 1; i++) {
            if (i == App.getSettings().getSubtitleFontFamilyIndex()) {
                return values[i];
            }
        }

        return values[App.getSettings().getSubtitleFontFamilyIndex()];
    }

    /**
     * Same lookup as the font family, parsing the entry as a float scale; an index outside the
     * array throws ArrayIndexOutOfBoundsException on the final read.
     */
    private float getSubtitleFontScale() {
        Resources resources = context.getResources();

        String[] values = resources.getStringArray(R.array.subtitles_font_scales);
        for (int i = 0; i < values.length - 1; i++) {
            if (i == App.getSettings().getSubtitleFontScaleIndex()) {
                return Float.parseFloat(values[i]);
            }
        }

        return Float.parseFloat(values[App.getSettings().getSubtitleFontScaleIndex()]);
    }

    /**
     * Builds the receiver's subtitle style from the current settings; the family name is
     * upper-cased with spaces turned into underscores, so "Sans Serif" becomes "SANS_SERIF".
     */
    private TextTrackStyle buildTextTrackStyle() {
        TextTrackStyle style = new TextTrackStyle();

        int windowColor = App.getSettings().getSubtitleBackgroundColor();
        int fontColor = App.getSettings().getSubtitleTextColor();

        style.setFontScale(getSubtitleFontScale());
        style.setFontFamily(getSubtitleFontFamily().toUpperCase().replace(" ", "_"));
        // The shift pair clears the alpha byte of the saved background colour, and the opacity
        // becomes the new alpha: 0xFF112233 with opacity 0x80 gives 0x00112233 | 0x80000000 =
        // 0x80112233. The text colour is used as stored.
        style.setBackgroundColor(((windowColor << 8) >>> 8) | (getSubtitleOpacity() << 24));
        style.setForegroundColor(fontColor);

        // 0xAARRGGBB

        return style;
    }

    /**
     * Registered only while a session is attached. Any of the five subtitle keys resends the style
     * to the receiver, and the audio passthrough key recasts the current item through cast(), so
     * with setPosition true.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equals("SUBTITLES_BG_COLOR_SETTING")
                    || key.equals("SUBTITLES_TEXT_COLOR_SETTING")
                    || key.equals("SUBTITLES_TEXT_SIZE_SETTING")
                    || key.equals("SUBTITLES_BG_TRANSPARENCY_SETTING")
                    || key.equals("SUBTITLES_FONT_FAMILY_SETTING")) {

                updateSubtitleStyle();

            } else if (key.equals("AUDIO_PASSTHROUGH_ENABLED")) {

                // if the audio processing changed, change audio output
                // immediately
                if (getCurrentItem().isPresent()) {
                    cast(getCurrentItem().get());
                }

            }

        }

    };

    /**
     * Nothing connects here; connect() does that later. The no-argument Handler binds to the
     * calling thread's Looper, so construction needs a thread that has one, and the status poll
     * runs on that thread.
     */
    public ChromecastController(Context context, MediaRouter.RouteInfo route) {
        super(route.getName());
        this.context = context;
        this.route = route;
        analytics = App.getAnalyticsTracker();
        castHelper = new CastMediaBuilder();
        handler = new Handler();
        sessionManager = CastContext.getSharedInstance(context).getSessionManager();
    }

    /**
     * Returns without effect when disconnected or when a preparation is still pending. Otherwise
     * it starts building the MediaInfo and handles the result on the main thread through the
     * callback below.
     */
    private void castItem(final MediaItem mediaItem, boolean setPosition) {
        Preconditions.checkNotNull(mediaItem);

        Log.d(LOG_TAG, "Cast mediaItem: " + mediaItem);

        if (!isConnected()) {
            Log.w(LOG_TAG, "Not connected to a chromecast.");
            return;
        }

        // While pendingPrepare.isPending() returns true, a new cast request is dropped rather than queued.
        if (pendingPrepare != null && pendingPrepare.isPending()) {
            Log.w(LOG_TAG, "Cast can't be initiated when preparing to cast is in progress.");
            return;
        }

        boolean enhancementEnabled = App.getSettings().isEnhancementEnabled();

        pendingPrepare = castHelper.createMediaInfo(mediaItem, setPosition, enhancementEnabled)
                .thenOn(new Callback<MediaInfo>() {

                    @Override
                    public void onFailure(Exception error) {
                        // A failed preparation is only logged and reported through onError;
                        // nothing is retried, and the next castItem call may start again.
                        Log.w(LOG_TAG, error);
                        for (ControllerListener listener : listeners) {
                            listener.onError();
                        }
                    }

                    @Override
                    public void onSuccess(final MediaInfo mediaInfo) {

                        // The session can end while the media is being prepared; the result is
                        // then discarded.
                        if (!isConnected()) {
                            return;
                        }

                        Log.d(LOG_TAG, "onCastItemPrepared, mediaInfo: " + mediaInfo);

                        // Stored before the load so getCurrentItem can resolve the item as soon as
                        // the receiver reports this content id.
                        loadedItems.put(mediaInfo.getContentId(), mediaItem);

                        for (ControllerListener listener : listeners) {
                            listener.onStateChanged();
                        }

                        RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
                        if (remoteMediaClient == null) {
                            Log.w(LOG_TAG, "RemoteMediaClient is null.");
                            return;
                        }

                        PendingResult<RemoteMediaClient.MediaChannelResult> request = remoteMediaClient
                                .load(mediaInfo, true);
                        request.setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                            @Override
                            public void onResult(RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                                // The subtitle style is reapplied after every load, whatever the
                                // load's result status.
                                updateSubtitleStyle();
                            }
                        });
                    }
                }, MainThreadExecutor.getExecutor());

        // Fires right away, while the preparation is still pending, so listeners that ask isIdle
        // at this point get true.
        for (ControllerListener listener : listeners) {
            listener.onStateChanged();
        }
    }

    /**
     * Rebuilds the style from the current settings on each call; the receiver's answer is only
     * logged.
     */
    private void updateSubtitleStyle() {

        if (!isConnected()) {

            Log.w(LOG_TAG, "Can't enable text track style when not connected to the cast device.");
            return;
        }

        RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();

        if (remoteMediaClient != null) {
            PendingResult<RemoteMediaClient.MediaChannelResult> request = remoteMediaClient
                    .setTextTrackStyle(buildTextTrackStyle());
            request.setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                @Override
                public void onResult(RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                    Log.d(LOG_TAG, "mediaChannelResult : " + mediaChannelResult);
                }
            });
        } else {
            Log.w(LOG_TAG, "Update subtitles style, remote media client was null, ignore.");
        }
    }

    /**
     * The session is stored first, so the poll, the message handler and the pending action all see
     * the controller as connected.
     */
    private void attachSession(CastSession newSession) {
        this.session = newSession;

        handler.post(progressRunnable);

        // If registering the message callback fails, the error is logged and the session is still
        // attached, only without custom messages.
        try {
            newSession.setMessageReceivedCallbacks("urn:x-cast:com.vicast", messageListener);
        } catch (IOException e) {
            Log.w(LOG_TAG, e);
        }

        context.getSharedPreferences(context.getPackageName() + "_materialsettings",
                Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(preferenceListener);

        // Runs after all setup above so the queued action finds a usable session; it is cleared
        // after running so it never runs twice.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * Removing the session listener means a later session start or resume is ignored until
     * connect() adds it again. removeCallbacksAndMessages(null) drops everything queued on this
     * handler, including the status poll. loadedItems is kept.
     */
    private void detachSession() {
        this.session = null;

        sessionManager.removeSessionManagerListener(sessionListener, CastSession.class);

        handler.removeCallbacksAndMessages(null);

        context.getSharedPreferences(context.getPackageName() + "_materialsettings",
                Context.MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(preferenceListener);

        // A copy: CastManager's listener disconnects, which clears the listeners, on this change.
        for (ControllerListener listener : new ArrayList<>(listeners)) {
            listener.onStateChanged();
        }
    }

    @Override
    public void cast(MediaItem mediaItem) {
        castItem(mediaItem, true);
    }

    /**
     * Does nothing when already connected; for a disabled route the listener is still added, but
     * no route is selected.
     */
    @Override
    public void connect() {

        if (isConnected()) {
            return;
        }

        sessionManager.addSessionManagerListener(sessionListener, CastSession.class);

        // The session listener is added before route.select() is called, so a session start or resume
        // that follows reaches attachSession.
        if (route.isEnabled()) {
            route.select();
        }

    }

    /**
     * Ending the session is posted to the calling thread's Looper, so it happens later; the
     * session field stays set until onSessionEnded or onSessionSuspended calls detachSession.
     * Passing true also stops casting on the receiver.
     */
    @Override
    public void disconnect() {

        if (!isConnected()) {
            return;
        }

        Handler mediaRouterActionHandler = new Handler();
        mediaRouterActionHandler.post(new Runnable() {
            @Override
            public void run() {
                sessionManager.endCurrentSession(true);

            }
        });

        pendingAction = null;
    }

    /**
     * Absent when disconnected, when there is no media client or media, or when the receiver's
     * content id was not loaded through castItem, for example media started by another sender.
     */
    @Override
    public Optional<MediaItem> getCurrentItem() {

        if (!isConnected()) {
            return Optional.absent();
        }

        RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();

        if (remoteMediaClient == null) {
            return Optional.absent();
        }

        MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
        if (mediaInfo == null) {
            return Optional.absent();
        } else {
            return Optional.fromNullable(loadedItems.get(mediaInfo.getContentId()));
        }
    }

    /**
     * A pending preparation counts as idle even before a connection is checked. Loaded media with
     * an idle player is also idle; no media at all gives false, as does a disconnected controller.
     */
    @Override
    public boolean isIdle() {

        if (pendingPrepare != null && pendingPrepare.isPending()) {
            return true;
        }

        if (!isConnected()) {
            return false;
        }

        RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();

        if (remoteMediaClient == null) {
            // media not initialized yet
            return false;
        }

        if (remoteMediaClient.getMediaInfo() != null
                && remoteMediaClient.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE) {
            // media stopped
            return true;
        }

        return false;
    }

    /**
     * True only for loaded media whose player is not idle, so with no media both hasMedia and
     * isIdle return false.
     */
    @Override
    public boolean hasMedia() {

        if (!isConnected()) {
            return false;
        }

        RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();

        if (remoteMediaClient == null) {
            // media not initialized yet
            return false;
        }

        return (remoteMediaClient.getMediaInfo() != null)
                && remoteMediaClient.getPlayerState() != MediaStatus.PLAYER_STATE_IDLE;
    }

    @Override
    public boolean isConnected() {

        return session != null;

    }

    /**
     * Paused requires loaded media whose player is not idle, checked through hasMedia, and a
     * paused player state.
     */
    @Override
    public boolean isPaused() {
        if (!isConnected()) {
            return false;
        }

        RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();

        return hasMedia()
                && remoteMediaClient.getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED;
    }

    /**
     * Playing requires loaded media checked through hasMedia and a playing player state; buffering
     * is neither playing nor paused.
     */
    @Override
    public boolean isPlaying() {
        if (!isConnected()) {
            return false;
        }

        RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();

        return hasMedia() && remoteMediaClient.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;
    }

    /**
     * When disconnected, the runnable waits in the single pendingAction slot, replacing any
     * earlier one.
     */
    @Override
    public void whenConnected(Runnable runnable) {
        if (isConnected()) {
            runnable.run();
        } else {
            pendingAction = runnable;
        }
    }

    /**
     * Ignored unless hasMedia is true, so there is no media client to call otherwise.
     */
    @Override
    public void pause() {
        if (hasMedia()) {

            RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
            remoteMediaClient.pause();
        }
    }

    @Override
    public void play() {
        if (hasMedia()) {
            RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
            remoteMediaClient.play();
        }
    }

    /**
     * Sends on the same namespace that messageListener listens to; a failed send is only logged.
     */
    @Override
    public void sendMessage(final String message) {
        if (!isConnected()) {
            Log.w(LOG_TAG, "Can't send a message when not connected to the cast device.");
            return;
        }

        PendingResult<Status> request = session.sendMessage("urn:x-cast:com.vicast", message);
        request.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if (!status.isSuccess()) {
                    Log.w(LOG_TAG, "Failed to send message: " + message);
                }
            }
        });
    }

    private void noop() {
    }
}
