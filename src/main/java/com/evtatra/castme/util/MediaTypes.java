package com.evtatra.castme.util;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.evtatra.castme.common.Preconditions;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Classifies files and MIME type strings as video, audio or image, using fixed extension lists and
 * the platform MimeTypeMap.
 */
public final class MediaTypes {

	private static final Set<String> videoExtensions = new HashSet<>(
																	 Arrays
																	 .asList("webm", "mkv", "avi", "mov", "wmv", "mp4", "mpg", "3gp", "m4v")
	  );
    /**
     * Static fields initialize in textual order, so each MIME set must stay below its extension
     * set; moved above it, toMimeTypes would receive null.
     */
    private static final Set<String> videoMimeTypes = toMimeTypes(videoExtensions);
    private static final Set<String> audioExtensions = new HashSet<>(Arrays.asList("mp3", "aac", "flac", "wav"));
    private static final Set<String> audioMimeTypes = toMimeTypes(audioExtensions);
    private static final Set<String> imageExtensions = new HashSet<>(Arrays.asList("bmp", "gif", "jpg", "png", "webp"))
	  ;
    private static final Set<String> imageMimeTypes = toMimeTypes(imageExtensions);

    /**
     * Takes the extension of the whole path and lowercases it, e.g. "/sdcard/Movie.MKV" gives
     * "mkv"; a name without an extension gives "".
     */
    public static String getExtension(File file) {
        String fileName = file.getPath();
        return FilenameUtils.getExtension(fileName).toLowerCase();
    }

    /**
     * Builds a new mutable list on every call from a fresh conversion, so callers may change it
     * without touching the cached set.
     */
    public static List<String> getImageMimeTypes() {
        List<String> imageTypes = new ArrayList<String>();
        imageTypes.addAll(toMimeTypes(imageExtensions));
        return imageTypes;
    }

    public static boolean isAudio(File file) {
        Preconditions.checkNotNull(file);
        return matchesExtension(audioExtensions, file);
    }

    /**
     * Exact, case-sensitive lookup, so a type string with added parameters or different casing
     * will not match.
     */
    public static boolean isAudioMimeType(String type) {
        Preconditions.checkNotNull(type);
        return audioMimeTypes.contains(type);
    }

    /**
     * Decides by file name only; the file's contents are never read.
     */
    private static boolean matchesExtension(Set<String> extensions, File file) {
        return extensions.contains(getExtension(file));
    }

    public static boolean isImage(File file) {
        Preconditions.checkNotNull(file);

        return matchesExtension(imageExtensions, file);
    }

    public static boolean isImageMimeType(String type) {
        Preconditions.checkNotNull(type);

        return imageMimeTypes.contains(type);
    }

    public static boolean isVideo(File file) {
        Preconditions.checkNotNull(file);
        return matchesExtension(videoExtensions, file);
    }

    public static boolean isVideoMimeType(String type) {
        Preconditions.checkNotNull(type);

        return videoMimeTypes.contains(type);
    }

    /**
     * Returns "" rather than null for unknown extensions, which lets toMimeTypes and callers test
     * with isEmpty.
     */
    public static String mimeTypeFromExtension(String extension) {
		if (! MimeTypeMap.getSingleton().hasExtension(extension)) {
			return "";
		}
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static String getFileMimeType(File file) {
        String ext = MediaTypes.getExtension(file);
        // "vtt" is answered directly, without consulting the platform map.
        if (ext.equals("vtt")) {
            return "text/vtt";
        }
        return mimeTypeFromExtension(ext);
    }

    public static String getMimeTypeFromName(String name) {
        return mimeTypeFromExtension(FilenameUtils.getExtension(name).toLowerCase());
    }

    /**
     * Only file URIs are resolved; any other scheme, such as content or http, gives "".
     */
    public static String getUriMimeType(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return getFileMimeType(new File(uri.getPath()));
        }
        return "";
    }

    /**
     * Extensions the platform map cannot resolve are dropped, so each MIME set can be smaller than
     * its extension set.
     */
    private static Set<String> toMimeTypes(Set<String> extensions) {
        Set<String> mimeTypes = new HashSet<>();
        for (String extension : extensions) {
            String mimeType = mimeTypeFromExtension(extension);
            if (!mimeType.isEmpty()) {
                mimeTypes.add(mimeType);
            }
        }
        return mimeTypes;
    }}
