/*
 * Base for playable items. It holds the URI, title, mime type, duration and an optional cover path
 * that every kind shares, and leaves getKind to each subclass. The URI, title and mime type are
 * checked not null at construction; duration and cover path are not. Equality uses getClass, so
 * items of different kinds never compare equal, even with the same URI.
 */
package com.evtatra.castme.media.playback;

import android.net.Uri;

import com.evtatra.castme.common.Optional;
import com.evtatra.castme.common.Preconditions;

public abstract class MediaItem {
    private final Uri uri;
    private final String title;
    private final String mimeType;
    private final long duration;
    private String albumCoverPath;

    public MediaItem(Uri uri, String title, String mimeType, long duration, String albumCoverPath) {
        Preconditions.checkNotNull(uri);
        this.uri = uri;

        Preconditions.checkNotNull(title);
        this.title = title;

        Preconditions.checkNotNull(mimeType);
        this.mimeType = mimeType;

        this.duration = duration;
        // May be null; getAlbumCoverPath wraps it with fromNullable.
        this.albumCoverPath = albumCoverPath;
    }

    public abstract MediaType2 getKind();

    public long getDuration() {
        return duration;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Optional<String> getAlbumCoverPath() {
        return Optional.fromNullable(albumCoverPath);
    }

    public String getTitle() {
        return title;
    }

    /**
     * The cover path is left out of equality and hashing here; subclasses add the fields they
     * need.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MediaItem mediaItem = (MediaItem) o;

        if (duration != mediaItem.duration) return false;
        if (!uri.equals(mediaItem.uri)) return false;
        if (!title.equals(mediaItem.title)) return false;
        return mimeType.equals(mediaItem.mimeType);

    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public int hashCode() {
        int result = uri.hashCode();
        result = 31 * result + title.hashCode();
        result = 31 * result + mimeType.hashCode();
        // The 64-bit duration is folded into 32 bits by XOR of its high and low halves.
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "MediaItem{" +
                "uri=" + uri +
                ", title='" + title + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", duration=" + duration +
                '}';
    }

    /**
     * The values that subclasses return from getKind.
     */
    public enum MediaType2 {
        Video,
        Audio,
        Image
    }
}
