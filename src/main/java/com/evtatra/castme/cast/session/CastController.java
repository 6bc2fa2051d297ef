/*
 * Base for a playback target: it keeps a display name and a listener list that subclasses notify,
 * and declares the connect, cast, query and control operations each target implements.
 */
package com.evtatra.castme.cast.session;

import com.evtatra.castme.common.Optional;
import com.evtatra.castme.common.Preconditions;
import com.evtatra.castme.media.playback.MediaItem;

import java.util.ArrayList;
import java.util.List;

public abstract class CastController {

    /**
     * Protected so subclasses can notify listeners directly; clearListeners empties this same
     * list, so a subclass notifying while a listener clears it iterates over a copy.
     */
    protected List<ControllerListener> listeners = new ArrayList<>();

    private final String name;

    /**
     * onProgress receives the position the subclass supplies; ChromecastController passes the
     * receiver's approximate stream position in milliseconds.
     */
    public interface ControllerListener {

        public void onStateChanged();

        public void onError();

        public void onProgress(long position);
    }

    /**
     * The name must be non-null.
     */
    public CastController(String name) {
        Preconditions.checkNotNull(name);
        this.name = name;
    }

    /**
     * Duplicates and nulls are not rejected, and a listener added twice is notified twice.
     */
    public final void addListener(ControllerListener listener) {
        listeners.add(listener);
    }

    public final void clearListeners() {
        listeners.clear();
    }

    public String getName() {
        return name;
    }

    public abstract void cast(MediaItem mediaItem);

    public abstract void connect();

    public abstract void disconnect();

    public abstract Optional<MediaItem> getCurrentItem();

    public abstract boolean isIdle();

    public abstract boolean hasMedia();

    public abstract boolean isConnected();

    public abstract boolean isPaused();

    public abstract boolean isPlaying();

    public abstract void whenConnected(Runnable runnable);

    public abstract void pause();

    public abstract void play();

    public abstract void sendMessage(String message);
}
