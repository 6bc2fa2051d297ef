/*
 * Describes one video: MediaItem's fields plus an optional thumbnail URI and a last-modified time
 * in milliseconds. The thumbnail URI's string form is passed up as the album cover path, so
 * getAlbumCoverPath is absent exactly when there is no thumbnail.
 */
package com.evtatra.castme.media.playback;

import android.net.Uri;

import com.evtatra.castme.common.Optional;
import com.evtatra.castme.util.MediaTypes;

import java.io.File;
import java.util.Date;

public final class VideoItem2 extends MediaItem {
    private final Uri thumbnailUri;
    private final long lastModified;

    public VideoItem2(Uri uri, String title, String mimeType, long duration, Uri thumbnailUri, long lastModified) {
        // The null check avoids calling toString on a missing thumbnail, and the cover path is
        // then null.
        super(uri, title, mimeType, duration, thumbnailUri == null ? null : thumbnailUri.toString());
        this.thumbnailUri = thumbnailUri;
        this.lastModified = lastModified;
    }

    public static VideoItem2 fromFile(File file) {
        // Files and bare URIs get duration 0, no thumbnail and lastModified 0, so
        // getLastModifiedDate yields the epoch.
        return new VideoItem2(Uri.fromFile(file), file.getName(), MediaTypes.getFileMimeType(file), 0L, null, 0);
    }

    public static VideoItem2 fromUri(Uri uri, String name, String mimeType) {
        return new VideoItem2(uri, name, mimeType, 0L, null, 0);
    }

    @Override
    public MediaType2 getKind() {
        return MediaType2.Video;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        VideoItem2 videoItem = (VideoItem2) o;

        // Besides MediaItem's fields, the modified time and the thumbnail must both match; two
        // missing thumbnails count as equal.
        if (lastModified != videoItem.lastModified) return false;
        return thumbnailUri != null ? thumbnailUri.equals(videoItem.thumbnailUri) : videoItem.thumbnailUri == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (thumbnailUri != null ? thumbnailUri.hashCode() : 0);
        result = 31 * result + (int) (lastModified ^ (lastModified >>> 32));
        return result;
    }

    /**
     * A fresh Date on each call, built from the stored milliseconds.
     */
    public Date getLastModifiedDate() {
        return new Date(lastModified);
    }

    public Optional<Uri> getThumbnailUri() {
        return Optional.fromNullable(thumbnailUri);
    }

    @Override
    public String toString() {
        return "VideoItem{" +
                "thumbnailUri=" + thumbnailUri +
                ", lastModifiedDate=" + lastModified +
                "} " + super.toString();
    }
}
