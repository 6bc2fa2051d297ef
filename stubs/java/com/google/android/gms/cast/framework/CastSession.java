// Stand-in for Google Play services' Cast framework, which needs Google Play services (absent here).
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A session with the stand-in receiver. Custom messages the app sends are kept per namespace, as
 * the receiver got them (getSentMessages).
 */
public class CastSession extends Session {

    private final CastDevice castDevice;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private final Map<String, Cast.MessageReceivedCallback> messageCallbacks = new HashMap<>();
    private final Map<String, List<String>> sentMessages = new HashMap<>();

    CastSession(String sessionId, CastDevice castDevice) {
        super(sessionId);
        this.castDevice = castDevice;
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }

    /** Null until the session is connected. */
    public RemoteMediaClient getRemoteMediaClient() {
        return isConnected() ? remoteMediaClient : null;
    }

    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callbacks)
            throws IOException {
        if (callbacks == null) {
            messageCallbacks.remove(namespace);
        } else {
            messageCallbacks.put(namespace, callbacks);
        }
    }

    public PendingResult<Status> sendMessage(String namespace, String message) {
        BasePendingResult<Status> result = new BasePendingResult<>();
        if (!isConnected()) {
            result.setResult(new Status(CommonStatusCodes.API_NOT_CONNECTED));
            return result;
        }
        List<String> messages = sentMessages.get(namespace);
        if (messages == null) {
            messages = new ArrayList<>();
            sentMessages.put(namespace, messages);
        }
        messages.add(message);
        result.setResult(Status.RESULT_SUCCESS);
        return result;
    }

    /** Stand-in only: the messages the app has sent on a namespace, oldest first. */
    public List<String> getSentMessages(String namespace) {
        List<String> messages = sentMessages.get(namespace);
        return messages == null ? new ArrayList<String>() : new ArrayList<>(messages);
    }

    /** Stand-in only: the receiver sends a message; the callback gets it on the main thread. */
    public void receiveMessage(final String namespace, final String message) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Cast.MessageReceivedCallback callback = messageCallbacks.get(namespace);
            if (isConnected() && callback != null) {
                callback.onMessageReceived(castDevice, namespace, message);
            }
        });
    }

    /** The receiver application stops: playback ends and the session is no longer connected. */
    void close() {
        if (isConnected()) {
            remoteMediaClient.stop();
        }
        setConnected(false);
    }
}
