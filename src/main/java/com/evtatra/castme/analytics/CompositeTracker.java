/*
 * Fans out each analytics call to a fixed list of AnalyticsTracker instances, so callers talk to
 * one tracker. The constructor copies the given list once. Each method forwards its arguments
 * unchanged to every tracker, in list order. No tracker is added or removed after construction.
 */
package com.evtatra.castme.analytics;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.Closure;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.ListUtils;

/**
 * Implements every AnalyticsTracker event by handing IterableUtils.forEach the tracker list
 * together with a callback that repeats the same call on one tracker.
 */
public final class CompositeTracker implements AnalyticsTracker {

    /**
     * A private copy filled once in the constructor and never changed later.
     */
    private final List<AnalyticsTracker> listeners;

    public CompositeTracker(List<? extends AnalyticsTracker> listeners) {
        // A null argument becomes an empty list, so every log method is then a no-op. The copy
        // means later changes to the caller's list have no effect here.
        this.listeners = new ArrayList<>(ListUtils.emptyIfNull(listeners));
    }

    @Override
    public void logLocalImage() {
        // The callback's execute(...) calls logLocalImage on the AnalyticsTracker it receives.
        IterableUtils.forEach(listeners, new Closure<AnalyticsTracker>() {
            @Override
            public void execute(AnalyticsTracker listener) {
                listener.logLocalImage();
            }
        });
    }

    /**
     * Same forwarding as logLocalImage. If one tracker throws, the exception leaves forEach and
     * the trackers after it in the list are not called.
     */
    @Override
    public void logLocalVideoWithoutTranscoding() {
        IterableUtils.forEach(listeners, new Closure<AnalyticsTracker>() {
            @Override
            public void execute(AnalyticsTracker listener) {
                listener.logLocalVideoWithoutTranscoding();
            }
        });
    }

    /**
     * The parameter is final so the anonymous Closure can capture it. Each tracker receives the
     * same string, null included.
     */
    @Override
    public void logLocalAudio(final String audioExtension) {
        IterableUtils.forEach(listeners, new Closure<AnalyticsTracker>() {
            @Override
            public void execute(AnalyticsTracker listener) {
                listener.logLocalAudio(audioExtension);
            }
        });
    }

    @Override
    public void logRemoteImage() {
        IterableUtils.forEach(listeners, new Closure<AnalyticsTracker>() {
            @Override
            public void execute(AnalyticsTracker listener) {
                listener.logRemoteImage();
            }
        });
    }

    @Override
    public void logRemoteAudio() {
        IterableUtils.forEach(listeners, new Closure<AnalyticsTracker>() {
            @Override
            public void execute(AnalyticsTracker listener) {
                listener.logRemoteAudio();
            }
        });
    }

    /**
     * Forwards the intent action to each tracker as given, without checks.
     */
    @Override
    public void logAppOpenedByIntent(final String action) {
        IterableUtils.forEach(listeners, new Closure<AnalyticsTracker>() {
            @Override
            public void execute(AnalyticsTracker listener) {
                listener.logAppOpenedByIntent(action);
            }
        });
    }

    @Override
    public void logRemoteVideoWithoutTranscoding() {
        IterableUtils.forEach(listeners, new Closure<AnalyticsTracker>() {
            @Override
            public void execute(AnalyticsTracker listener) {
                listener.logRemoteVideoWithoutTranscoding();
            }
        });
    }

    @Override
    public void logLocalVideoAudioFullTranscoding() {
        IterableUtils.forEach(listeners, new Closure<AnalyticsTracker>() {
            @Override
            public void execute(AnalyticsTracker listener) {
                listener.logLocalVideoAudioFullTranscoding();
            }
        });
    }

    /**
     * The star count is passed through as an int. Any conversion is left to each tracker.
     */
    @Override
    public void logAppRate(final int stars) {
        IterableUtils.forEach(listeners, new Closure<AnalyticsTracker>() {
            @Override
            public void execute(AnalyticsTracker listener) {
                listener.logAppRate(stars);
            }
        });
    }

    @Override
    public void logLocalVideoAudioOnlyTranscoding() {
        IterableUtils.forEach(listeners, new Closure<AnalyticsTracker>() {
            @Override
            public void execute(AnalyticsTracker listener) {
                listener.logLocalVideoAudioOnlyTranscoding();
            }
        });
    }

    @Override
    public void logRemoteVideoAudioFullTranscoding() {
        IterableUtils.forEach(listeners, new Closure<AnalyticsTracker>() {
            @Override
            public void execute(AnalyticsTracker listener) {
                listener.logRemoteVideoAudioFullTranscoding();
            }
        });
    }

    /**
     * Forwards the screen name unchanged to every tracker in list order.
     */
    @Override
    public void logPageOpened(final String screenName) {
        IterableUtils.forEach(listeners, new Closure<AnalyticsTracker>() {
            @Override
            public void execute(AnalyticsTracker listener) {
                listener.logPageOpened(screenName);
            }
        });
    }

    /**
     * Last of the forwarding methods. Each method in this class follows the same pattern, so
     * adding an interface method means adding another block like this one.
     */
    @Override
    public void logRemoteVideoAudioOnlyTranscoding() {
        IterableUtils.forEach(listeners, new Closure<AnalyticsTracker>() {
            @Override
            public void execute(AnalyticsTracker listener) {
                listener.logRemoteVideoAudioOnlyTranscoding();
            }
        });
    }
}
