// Stand-in for Google Play services' Cast framework, which needs Google Play services (absent here).
package com.google.android.gms.cast.framework.media.uicontroller;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the bound UIControllers when the current cast session connects or ends and when its
 * RemoteMediaClient sends a request or reports a new status.
 */
public class UIMediaController {

    private final SessionManager sessionManager;
    private final List<UIController> controllers = new ArrayList<>();
    private CastSession session;
    private RemoteMediaClient client;

    private final RemoteMediaClient.Callback clientCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            for (UIController controller : new ArrayList<>(controllers)) {
                controller.onMediaStatusUpdated();
            }
        }

        @Override
        public void onSendingRemoteMediaRequest() {
            for (UIController controller : new ArrayList<>(controllers)) {
                controller.onSendingRemoteMediaRequest();
            }
        }
    };

    /**
     * Only started and ended sessions are handled, so a resumed session leaves the controllers
     * unconnected; the library's UIMediaController also connects on onSessionResumed.
     */
    private final SessionManagerListener<CastSession> sessionListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            connect(session);
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            disconnect();
        }
    };

    public UIMediaController(Activity activity) {
        sessionManager = CastContext.getSharedInstance(activity).getSessionManager();
        sessionManager.addSessionManagerListener(sessionListener, CastSession.class);
        CastSession current = sessionManager.getCurrentCastSession();
        if (current != null && current.isConnected()) {
            connect(current);
        }
    }

    /**
     * The view argument is ignored; the library keeps each view paired with its controllers.
     */
    public void bindViewToUIController(View view, UIController uiController) {
        controllers.add(uiController);
        if (session != null) {
            uiController.onSessionConnected(session);
            uiController.onMediaStatusUpdated();
        }
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return client;
    }

    /** Unbinds every controller; call it when the activity is destroyed. */
    public void dispose() {
        disconnect();
        sessionManager.removeSessionManagerListener(sessionListener, CastSession.class);
        controllers.clear();
    }

    private void connect(CastSession newSession) {
        disconnect();
        session = newSession;
        client = newSession.getRemoteMediaClient();
        if (client != null) {
            client.registerCallback(clientCallback);
        }
        for (UIController controller : new ArrayList<>(controllers)) {
            controller.onSessionConnected(newSession);
            controller.onMediaStatusUpdated();
        }
    }

    private void disconnect() {
        if (session == null) {
            return;
        }
        if (client != null) {
            client.unregisterCallback(clientCallback);
        }
        session = null;
        client = null;
        for (UIController controller : new ArrayList<>(controllers)) {
            controller.onSessionEnded();
        }
    }
}
