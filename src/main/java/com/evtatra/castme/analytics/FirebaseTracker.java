/*
 * Sends each AnalyticsTracker event to Firebase Analytics. Every log method maps to one EventName.
 * Events that carry data put one ParamKey value into EventParams. The event and its parameters go
 * to FirebaseAnalytics.logEvent as the event's string name and a Bundle.
 */
package com.evtatra.castme.analytics;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class FirebaseTracker implements AnalyticsTracker {

    private final FirebaseAnalytics analytics;

    public FirebaseTracker(FirebaseAnalytics analytics) {
        this.analytics = analytics;
    }

    /**
     * Used by events with no data. EventParams.EMPTY produces an empty Bundle.
     */
    private void logEventOnly(EventName eventName) {
        logEventWithParams(eventName, EventParams.EMPTY);
    }

    private void logEventWithParams(EventName eventName, EventParams params) {
        // The single place that calls FirebaseAnalytics. The event name sent is the enum's
        // toString value, for example "local_image".
        analytics.logEvent(eventName.toString(), params.toBundle());
    }

    @Override
    public void logLocalImage() {
        logEventOnly(EventName.LocalImage);
    }

    @Override
    public void logLocalVideoWithoutTranscoding() {
        logEventOnly(EventName.LocalVideoWithoutTranscoding);
    }

    @Override
    public void logLocalAudio(String audioExtension) {
        EventParams.Builder builder = EventParams.newBuilder();

        // Sent as the "audio_extension" parameter of the "local_audio" event.
        builder.add(ParamKey.AudioExtension, audioExtension);

        EventParams params = builder.build();

        logEventWithParams(EventName.LocalAudio, params);
    }

    @Override
    public void logRemoteImage() {
        logEventOnly(EventName.RemoteImage);
    }

    @Override
    public void logRemoteAudio() {
        logEventOnly(EventName.RemoteAudio);
    }

    @Override
    public void logAppOpenedByIntent(String action) {
        EventParams.Builder builder = EventParams.newBuilder();

        // The intent action becomes the "app_open_action" parameter of "app_open".
        builder.add(ParamKey.AppOpenedForAction, action);

        EventParams params = builder.build();

        logEventWithParams(EventName.AppOpenedByIntent, params);
    }

    @Override
    public void logRemoteVideoWithoutTranscoding() {
        logEventOnly(EventName.RemoteVideoWithoutTranscoding);
    }

    @Override
    public void logLocalVideoAudioFullTranscoding() {
        logEventOnly(EventName.LocalVideoAudioFullTranscoding);
    }

    @Override
    public void logAppRate(int stars) {
        EventParams.Builder builder = EventParams.newBuilder();

        // EventParams holds only strings, so the count is converted first. For example, 4 stars is
        // sent as "4" under "stars_count".
        builder.add(ParamKey.StarsCount, String.valueOf(stars));

        EventParams params = builder.build();

        logEventWithParams(EventName.AppRate, params);

    }

    @Override
    public void logLocalVideoAudioOnlyTranscoding() {
        logEventOnly(EventName.LocalVideoAudioOnlyTranscoding);
    }

    @Override
    public void logRemoteVideoAudioFullTranscoding() {
        logEventOnly(EventName.RemoteVideoAudioFullTranscoding);
    }

    @Override
    public void logPageOpened(String screenName) {
        EventParams.Builder builder = EventParams.newBuilder();

        // Sent as "screen_name" on the "page_open" event.
        builder.add(ParamKey.ScreenName, screenName);

        EventParams params = builder.build();

        logEventWithParams(EventName.PageOpened, params);

    }

    @Override
    public void logRemoteVideoAudioOnlyTranscoding() {
        logEventOnly(EventName.RemoteVideoAudioOnlyTranscoding);
    }


}
