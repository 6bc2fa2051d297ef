/*
 * An immutable record of a video's URI, optional thumbnail, codecs and duration. Null codecs are
 * stored as empty strings, so the getters can report them as absent and equals can compare them
 * directly. equals compares the URI, both codecs and the thumbnail but not the duration. hashCode
 * uses only the URI, so it agrees with equals.
 */
package com.evtatra.castme.video.model;

import android.net.Uri;

import com.evtatra.castme.common.Optional;
import com.evtatra.castme.common.Preconditions;
import com.evtatra.castme.common.SubtitleUtils;

/**
 * Represents information about a video file.
 */
public final class VideoInfo {
    private final Uri uri;
    private final Uri thumbnailUri;
    private final String videoCodec;
    private final String audioCodec;
    private final long duration;

    /**
     * @param uri Video URI.
     * @param thumbnailUri URI of video thumbnail, if present.
     * @param videoCodec Video codec.
     * @param audioCodec Audio codec.
     * @param duration Duration.
     */
    public VideoInfo(final Uri uri,
            final Uri thumbnailUri,
            final String videoCodec,
            final String audioCodec,
            long duration) {

        Preconditions.checkNotNull(uri);

        this.uri = uri;
        this.thumbnailUri = thumbnailUri;
        // A null codec is stored as "", so the getters return absent for it.
        this.videoCodec = videoCodec == null? "" : videoCodec;
        this.audioCodec = audioCodec == null? "" : audioCodec;
        this.duration = duration;
    }

    public Optional<String> getAudioCodec() {
        // Lowercased when read, using the default locale, so "H264" is reported as "h264".
        return !audioCodec.isEmpty()?
                Optional.of(audioCodec.toLowerCase()) :
                Optional.<String>absent();
    }

    public long getDuration() {
        return duration;
    }

    public Optional<String> getVideoCodec() {
        return !videoCodec.isEmpty()?
                Optional.of(videoCodec.toLowerCase()) :
                Optional.<String>absent();
    }

    public boolean isPlayable() {
        // Playable needs a video codec and a positive duration; the audio codec plays no part.
        return getVideoCodec().isPresent() && getDuration() > 0;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof VideoInfo)) {
            return false;
        }

        final VideoInfo that = (VideoInfo) other;

        if (!uri.equals(that.uri)) {
            return false;
        }

        // Codecs are compared as stored, case included, so "H264" and "h264" differ here even
        // though both getters return "h264".
        if (!videoCodec.equals(that.videoCodec)) {
            return false;
        }

        if (!audioCodec.equals(that.audioCodec)) {
            return false;
        }

        // Thumbnails are equal when both are null or when both are present and equal.
        if (!(thumbnailUri != null && that.thumbnailUri != null ?
                thumbnailUri.equals(that.thumbnailUri) :
                thumbnailUri == null && that.thumbnailUri == null)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        final SubtitleUtils.LogBuilder builder = SubtitleUtils.newLogBuilder(VideoInfo.class);
        // The output is "VideoInfo{" followed by this text, the uri, codec and duration entries
        // separated by ", ", then "\n}" and a closing "}". The thumbnail is not printed.
        builder.addValue("VideoInfo.toString() { \n");
        builder.addProperty("-> VideoUri", uri);
        builder.addProperty("-> VideoCodec: ", videoCodec);
        builder.addProperty("-> AudioCodec: ", audioCodec);
        builder.addLong("-> Duration: ", duration);
        builder.addValue("\n}");
        return builder.toString();
    }
}
