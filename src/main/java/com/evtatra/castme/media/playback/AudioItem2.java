/*
 * Describes one audio track for playback: the URI, title, mime type and duration held in
 * MediaItem, plus an artist, an album and an optional album art path. Artist and album must not be
 * null, but the art path may be. The art path is passed to MediaItem as its album cover path and
 * is also kept here, so getAlbumCoverPath and getAlbumCoverPath2 report the same value.
 */
package com.evtatra.castme.media.playback;

import android.net.Uri;

import com.evtatra.castme.common.Optional;
import com.evtatra.castme.common.Preconditions;
import com.evtatra.castme.util.MediaTypes;

import java.io.File;

public final class AudioItem2 extends MediaItem {
    private final String artist;
    private final String album;
    private final String albumCoverPath2;

    public AudioItem2(Uri uri, String title, String mimeType, long duration, String artist, String album, String albumCoverPath2) {
        super(uri, title, mimeType, duration, albumCoverPath2);

        Preconditions.checkNotNull(artist);
        this.artist = artist;

        Preconditions.checkNotNull(album);
        this.album = album;

        this.albumCoverPath2 = albumCoverPath2;
    }

    /**
     * For a bare file with no tags, the title is the file name, artist and album are "unknown",
     * the duration is 0 and there is no cover.
     */
    public static AudioItem2 fromFile(File file) {
        return new AudioItem2(Uri.fromFile(file), file.getName(), MediaTypes.getFileMimeType(file), 0L, "unknown", "unknown", null);
    }

    public static AudioItem2 fromUri(Uri uri, String name, String mimeType) {
        return new AudioItem2(uri, name, mimeType, 0L, "unknown", "unknown", null);
    }

    @Override
    public MediaType2 getKind() {
        return MediaType2.Audio;
    }

    /**
     * Equal only when both are AudioItem2, the MediaItem fields match, and artist, album and art
     * path match; two null paths count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AudioItem2 audioItem = (AudioItem2) o;

        if (!artist.equals(audioItem.artist)) return false;
        if (!album.equals(audioItem.album)) return false;
        return albumCoverPath2 != null ? albumCoverPath2.equals(audioItem.albumCoverPath2) : audioItem.albumCoverPath2 == null;

    }

    @Override
    public int hashCode() {
        // Extends the MediaItem hash with the same fields that equals adds, so equal items hash
        // alike; a null path adds 0.
        int result = super.hashCode();
        result = 31 * result + artist.hashCode();
        result = 31 * result + album.hashCode();
        result = 31 * result + (albumCoverPath2 != null ? albumCoverPath2.hashCode() : 0);
        return result;
    }

    public String getAlbum() {
        return album;
    }

    public Optional<String> getAlbumCoverPath2() {
        return Optional.fromNullable(albumCoverPath2);
    }

    public String getArtist() {
        return artist;
    }

    @Override
    public String toString() {
        return "AudioItem{" +
                "artist='" + artist + '\'' +
                ", album='" + album + '\'' +
                ", albumCoverPath='" + albumCoverPath2 + '\'' +
                "} " + super.toString();
    }
}
