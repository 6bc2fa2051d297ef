package com.evtatra.castme.analytics;

import java.util.ArrayList;
import java.util.List;

import n.a.a.a.a;
import n.a.a.a.b;

/**
 * Implements every AnalyticsTracker event by handing b.b the tracker list together with a callback
 * that repeats the same call on one tracker.
 */
public final class CompositeTracker implements AnalyticsTracker {

    private final List<AnalyticsTracker> listeners;

    public CompositeTracker(List<? extends AnalyticsTracker> listeners) {
        // The trackers are held in a new ArrayList, so later changes to the passed list don't
        // affect this instance.
        this.listeners = new ArrayList<>(n.a.a.a.d.a(listeners));
    }

    @Override
    public void logLocalImage() {
        // The callback's a(...) calls logLocalImage on the AnalyticsTracker it receives.
        b.b(listeners, new a<AnalyticsTracker>() {
            @Override
            public void a(AnalyticsTracker listener) {
                listener.logLocalImage();
            }
        });
    }

    @Override
    public void logLocalVideoWithoutTranscoding() {
        b.b(listeners, new a<AnalyticsTracker>() {
            @Override
            public void a(AnalyticsTracker listener) {
                listener.logLocalVideoWithoutTranscoding();
            }
        });
    }

    /**
     * audioExtension is final so the anonymous callback can read it.
     */
    @Override
    public void logLocalAudio(final String audioExtension) {
        b.b(listeners, new a<AnalyticsTracker>() {
            @Override
            public void a(AnalyticsTracker listener) {
                listener.logLocalAudio(audioExtension);
            }
        });
    }

    @Override
    public void logRemoteImage() {
        b.b(listeners, new a<AnalyticsTracker>() {
            @Override
            public void a(AnalyticsTracker listener) {
                listener.logRemoteImage();
            }
        });
    }

    @Override
    public void logRemoteAudio() {
        b.b(listeners, new a<AnalyticsTracker>() {
            @Override
            public void a(AnalyticsTracker listener) {
                listener.logRemoteAudio();
            }
        });
    }

    /**
     * The action string is passed to each tracker unchanged, including null.
     */
    @Override
    public void logAppOpenedByIntent(final String action) {
        b.b(listeners, new a<AnalyticsTracker>() {
            @Override
            public void a(AnalyticsTracker listener) {
                listener.logAppOpenedByIntent(action);
            }
        });
    }

    @Override
    public void logRemoteVideoWithoutTranscoding() {
        b.b(listeners, new a<AnalyticsTracker>() {
            @Override
            public void a(AnalyticsTracker listener) {
                listener.logRemoteVideoWithoutTranscoding();
            }
        });
    }

    @Override
    public void logLocalVideoAudioFullTranscoding() {
        b.b(listeners, new a<AnalyticsTracker>() {
            @Override
            public void a(AnalyticsTracker listener) {
                listener.logLocalVideoAudioFullTranscoding();
            }
        });
    }

    @Override
    public void logAppRate(final int stars) {
        // stars is forwarded as given. No range check happens here.
        b.b(listeners, new a<AnalyticsTracker>() {
            @Override
            public void a(AnalyticsTracker listener) {
                listener.logAppRate(stars);
            }
        });
    }

    @Override
    public void logLocalVideoAudioOnlyTranscoding() {
        b.b(listeners, new a<AnalyticsTracker>() {
            @Override
            public void a(AnalyticsTracker listener) {
                listener.logLocalVideoAudioOnlyTranscoding();
            }
        });
    }

    @Override
    public void logRemoteVideoAudioFullTranscoding() {
        b.b(listeners, new a<AnalyticsTracker>() {
            @Override
            public void a(AnalyticsTracker listener) {
                listener.logRemoteVideoAudioFullTranscoding();
            }
        });
    }

    /**
     * screenName is final for capture by the callback. It is not checked or changed.
     */
    @Override
    public void logPageOpened(final String screenName) {
        b.b(listeners, new a<AnalyticsTracker>() {
            @Override
            public void a(AnalyticsTracker listener) {
                listener.logPageOpened(screenName);
            }
        });
    }

    @Override
    public void logRemoteVideoAudioOnlyTranscoding() {
        b.b(listeners, new a<AnalyticsTracker>() {
            @Override
            public void a(AnalyticsTracker listener) {
                listener.logRemoteVideoAudioOnlyTranscoding();
            }
        });
    }
}
