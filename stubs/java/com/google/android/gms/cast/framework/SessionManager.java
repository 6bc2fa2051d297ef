// Stand-in for Google Play services' Cast framework, which needs Google Play services (absent here).
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts a CastSession when the stand-in receiver route is selected and ends it when the route is
 * unselected or endCurrentSession is called. onSessionStarted follows onSessionStarting through
 * the main looper, as the connection to a receiver takes a moment.
 */
public class SessionManager {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<SessionManagerListener<?>, Class<?>> listeners = new LinkedHashMap<>();
    private CastSession session;
    private int sessionCount;

    SessionManager(Context context) {
        this.context = context;
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener,
            Class<T> sessionClass) {
        listeners.put(listener, sessionClass);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener,
            Class<T> sessionClass) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return session;
    }

    /** Ends the session and unselects the receiver route (must run on the main thread). */
    public void endCurrentSession(boolean stopCasting) {
        if (session == null) {
            return;
        }
        endSession();
        MediaRouter router = MediaRouter.getInstance(context);
        if (router.getSelectedRoute().getProviderInstance() instanceof ReceiverRouteProvider) {
            router.unselect(stopCasting ? MediaRouter.UNSELECT_REASON_STOPPED
                    : MediaRouter.UNSELECT_REASON_DISCONNECTED);
        }
    }

    void startSession(CastDevice device) {
        endSession();
        final CastSession started = new CastSession("session-" + (++sessionCount), device);
        session = started;
        for (SessionManagerListener<Session> listener : castListeners()) {
            listener.onSessionStarting(started);
        }
        handler.post(() -> {
            if (session != started) {
                return;
            }
            started.setConnected(true);
            for (SessionManagerListener<Session> listener : castListeners()) {
                listener.onSessionStarted(started, started.getSessionId());
            }
        });
    }

    void endSession() {
        CastSession ended = session;
        if (ended == null) {
            return;
        }
        session = null;
        for (SessionManagerListener<Session> listener : castListeners()) {
            listener.onSessionEnding(ended);
        }
        ended.close();
        for (SessionManagerListener<Session> listener : castListeners()) {
            listener.onSessionEnded(ended, 0);
        }
    }

    /** A copy, so listeners may remove themselves while being told. */
    @SuppressWarnings("unchecked")
    private List<SessionManagerListener<Session>> castListeners() {
        List<SessionManagerListener<Session>> result = new ArrayList<>();
        for (Map.Entry<SessionManagerListener<?>, Class<?>> entry : listeners.entrySet()) {
            if (entry.getValue().isAssignableFrom(CastSession.class)) {
                result.add((SessionManagerListener<Session>) entry.getKey());
            }
        }
        return result;
    }
}
