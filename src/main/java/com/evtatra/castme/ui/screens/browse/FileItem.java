/*
 * Wraps a local file as a MediaItem built from its file URI and name, keeping the File so callers
 * can classify and load it.
 */
package com.evtatra.castme.ui.screens.browse;

import android.net.Uri;

import com.evtatra.castme.media.playback.MediaItem;

import java.io.File;

public class FileItem extends MediaItem {

    private final File file;

    public FileItem(File file) {
        super(Uri.fromFile(file), file.getName(), "", 0L, "");

        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Override
    public MediaType2 getKind() {
        return null;
    }
}
