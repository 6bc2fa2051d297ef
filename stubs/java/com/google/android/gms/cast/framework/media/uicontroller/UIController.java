// Stand-in for Google Play services' Cast framework, which needs Google Play services (absent here).
package com.google.android.gms.cast.framework.media.uicontroller;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/** Keeps one view in step with the cast session; bound through UIMediaController. */
public class UIController {

    private RemoteMediaClient remoteMediaClient;

    protected RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    public void onMediaStatusUpdated() {
    }

    public void onSendingRemoteMediaRequest() {
    }

    public void onSessionConnected(CastSession castSession) {
        remoteMediaClient = castSession == null ? null : castSession.getRemoteMediaClient();
    }

    public void onSessionEnded() {
        remoteMediaClient = null;
    }
}
