/*
 * Describes one still image: MediaItem's URI, title and mime type, a duration of zero, and a date
 * taken in milliseconds. Factories build it from a Google Drive file's metadata, from a local file
 * or from a bare URI.
 */
package com.evtatra.castme.media.playback;

import android.net.Uri;

import com.evtatra.castme.util.MediaTypes;
import com.google.android.gms.drive.Metadata;

import java.io.File;
import java.util.Date;

public final class ImageItem2 extends MediaItem {
    private final long dateTaken;

    public ImageItem2(Uri uri, String title, String mimeType, long dateTaken) {
        super(uri, title, mimeType, 0, "");
        this.dateTaken = dateTaken;
    }

    /**
     * Uses the Drive web content link as the URI and the original filename as the title.
     */
    public static ImageItem2 fromMetadata(Metadata metadata) {
        return ImageItem2.fromUri(Uri.parse(metadata.getWebContentLink()), metadata.getOriginalFilename(), metadata.getMimeType());
    }

    public static ImageItem2 fromFile(File file) {
        return new ImageItem2(Uri.fromFile(file), file.getName(), MediaTypes.getFileMimeType(file), file.lastModified());
    }

    public static ImageItem2 fromUri(Uri uri, String name, String mimeType) {
        // No date is known here, so dateTaken is 0 and getDateTaken gives the epoch.
        return new ImageItem2(uri, name, mimeType, 0);
    }

    @Override
    public MediaType2 getKind() {
        return MediaType2.Image;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ImageItem2 imageItem = (ImageItem2) o;

        return dateTaken == imageItem.dateTaken;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit date into 32 bits: for 0x100000001 the high word 1 XOR the low word 1
        // leaves 0.
        result = 31 * result + (int) (dateTaken ^ (dateTaken >>> 32));
        return result;
    }

    /**
     * Returns a new Date on each call, so callers cannot change the stored value through it.
     */
    public Date getDateTaken() {
        return new Date(dateTaken);
    }

    @Override
    public String toString() {
        return "ImageItem{" +
                "dateTaken=" + dateTaken +
                "} " + super.toString();
    }
}
