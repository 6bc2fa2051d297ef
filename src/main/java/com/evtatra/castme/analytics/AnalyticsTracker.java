/*
 * Defines the analytics events the app can log, with one method per event, and the fixed string
 * names used for events and their parameters. EventName and ParamKey return those strings from
 * toString. An implementation uses them to send an event name plus a string-to-string parameter
 * map. EventParams.Builder collects the key/value pairs, and toBundle turns them into an Android
 * Bundle for sending.
 */
package com.evtatra.castme.analytics;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public interface AnalyticsTracker {

    void logPageOpened(String screenName);

    void logAppRate(int stars);

    /**
     * Each constant's toString returns the event name string in parentheses, for example
     * PageOpened gives "page_open", not the constant's Java name.
     */
    enum EventName {
        AppOpenedByIntent("app_open"),
        PageOpened("page_open"),
        LocalVideoWithoutTranscoding("local_video_without_transcoding"),
        LocalVideoAudioOnlyTranscoding("local_video_audio_only_transcoding"),
        LocalVideoAudioFullTranscoding("local_video_full_transcoding"),
        LocalAudio("local_audio"),
        LocalImage("local_image"),
        RemoteVideoWithoutTranscoding("remote_video_without_transcoding"),
        RemoteVideoAudioOnlyTranscoding("remote_video_audio_only_transcoding"),
        RemoteVideoAudioFullTranscoding("remote_video_full_transcoding"),
        RemoteAudio("remote_audio"),
        RemoteImage("remote_image"),

        AudioTranscodingNotSupported("audio_transcoding_not_supported"),

        AppRate("app_rate"),

        SlowTranscoding("slow_transcoding"),

        ChromeCastV1Use("chrome_cast_v1"),

        PluginInstalled("plugin_installed");

        private final String value;

        EventName(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    void logLocalImage();

    void logLocalVideoWithoutTranscoding();

    void logLocalAudio(String audioExtension);

    void logRemoteImage();

    void logRemoteAudio();

    void logAppOpenedByIntent(String action);

    void logRemoteVideoWithoutTranscoding();

    void logLocalVideoAudioFullTranscoding();

    void logLocalVideoAudioOnlyTranscoding();

    void logRemoteVideoAudioFullTranscoding();

    void logRemoteVideoAudioOnlyTranscoding();

    /**
     * As with EventName, toString gives the parameter key string, for example StarsCount gives
     * "stars_count".
     */
    enum ParamKey {

        ScreenName("screen_name"),
        AppOpenedForAction("app_open_action"),
        AudioExtension("audio_extension"),
        VideoWithoutTranscoding("without_transcoding"),
        VideoOnlyAudioTranscoding("only_audio_transcoding"),
        VideoHeavyTranscoding("heavy_transcoding"),
        StarsCount("stars_count"),
        VideoItemType("video_item_type"),
        VideoCodec("video_codec"),
        AudioCodec("audio_codec"),
        PluginName("plugin_name");


        private String value;

        ParamKey(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    final class EventParams {

        /**
         * Shared instance with no parameters; its toBundle returns an empty Bundle.
         */
        public static final EventParams EMPTY = new EventParams(new HashMap<String, String>());

        public static Builder newBuilder() {
            return new Builder();
        }


        /**
         * Each entry is stored as a String extra under its key, so one Bundle key exists per
         * distinct ParamKey added.
         */
        public Bundle toBundle() {
            Bundle bundle = new Bundle();

            for (Map.Entry<String, String> entry : values.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            return bundle;
        }

        private final Map<String, String> values;

        private EventParams(Map<String, String> values) {
            this.values = values;
        }

        public static final class Builder {
            private final Map<String, String> values = new HashMap<>();

            public Builder add(ParamKey key, String value) {
                // A put on a HashMap, so adding the same ParamKey twice keeps only the last value.
                values.put(key.toString(), value);
                return this;
            }

            public EventParams build() {
                // Passes the builder's own map to the new EventParams without copying, so adds
                // made to this builder after build also show up in the built params.
                return new EventParams(values);
            }

            private Builder() {
            }
        }
    }
}
