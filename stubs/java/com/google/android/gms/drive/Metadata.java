// Stand-in for the Google Drive Android API's Metadata (not served; it needs Google Play services,
// a host program this machine lacks): name, MIME type and link of one stand-in Drive file.
package com.google.android.gms.drive;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public final class Metadata {

    private final File file;

    Metadata(File file) {
        this.file = file;
    }

    /**
     * The file's MIME type from its extension, or null when it has none known.
     */
    static String mimeTypeOf(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
    }

    /**
     * A URL the content can be read from: the file's own file: URL on this machine.
     */
    public String getWebContentLink() {
        return Uri.fromFile(file).toString();
    }

    public String getOriginalFilename() {
        return file.getName();
    }

    public String getMimeType() {
        return mimeTypeOf(file);
    }
}
