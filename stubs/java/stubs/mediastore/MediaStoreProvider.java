// Stand-in for the device's MediaStore (authority "media"), which this machine lacks: indexes the
// media files under one folder, as the device's media scanner would, for the start command and
// the tests.
package stubs.mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * Answers queries on external/<kind>/<table> URIs by rescanning the set folder on every call. Ids
 * are places in the path-sorted file list, so adding or removing a file renumbers the files after
 * it, unlike the device's MediaStore, which keeps each row's id. The device's MediaStore also
 * applies selection, selectionArgs and sortOrder, which this query ignores.
 */
public class MediaStoreProvider extends ContentProvider {

    private static File folder;

    /** The folder whose files the index holds. */
    public static void setFolder(File mediaFolder) {
        folder = mediaFolder;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static String kindOf(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        String extension = name.substring(name.lastIndexOf('.') + 1);
        switch (extension) {
            case "webm": case "mkv": case "avi": case "mov": case "wmv": case "mp4": case "mpg":
            case "3gp": case "m4v":
                return "video";
            case "mp3": case "aac": case "flac": case "wav":
                return "audio";
            case "bmp": case "gif": case "jpg": case "jpeg": case "png": case "webp":
                return "images";
            default:
                return null;
        }
    }

    /** Every media file under the folder, in path order; a file's id is its place in this list. */
    private static List<File> mediaFiles() {
        TreeSet<File> files = new TreeSet<>();
        List<File> folders = new ArrayList<>();
        if (folder != null) {
            folders.add(folder);
        }
        while (!folders.isEmpty()) {
            File[] children = folders.remove(0).listFiles();
            for (File child : children == null ? new File[0] : children) {
                if (child.isDirectory()) {
                    folders.add(child);
                } else if (kindOf(child) != null) {
                    files.add(child);
                }
            }
        }
        return new ArrayList<>(files);
    }

    /** Duration and tags as ffprobe reads them from the file. */
    private static Map<String, String> probe(File file) {
        Map<String, String> values = new HashMap<>();
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration:format_tags=title,artist,album", "-of", "default=nw=1",
                    file.getPath()).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                int equals = line.indexOf('=');
                if (equals > 0) {
                    values.put(line.substring(0, equals).replace("TAG:", "").toLowerCase(Locale.US),
                            line.substring(equals + 1));
                }
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            // An unreadable file is indexed without duration and tags.
        }
        return values;
    }

    private static long durationMs(Map<String, String> probed) {
        try {
            return (long) (Double.parseDouble(probed.get("duration")) * 1000);
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    private Map<String, Object> row(long id, File file, Map<String, String> probed) {
        Map<String, Object> row = new HashMap<>();
        String name = file.getName();
        String album = probed.containsKey("album") ? probed.get("album") : file.getParentFile().getName();
        row.put(MediaStore.MediaColumns._ID, id);
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.TITLE, probed.containsKey("title") ? probed.get("title")
                : name.substring(0, Math.max(0, name.lastIndexOf('.'))));
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        row.put(MediaStore.Images.ImageColumns.DATE_TAKEN, file.lastModified());
        row.put(MediaStore.MediaColumns.DURATION, durationMs(probed));
        row.put(MediaStore.Audio.AudioColumns.ARTIST, probed.containsKey("artist") ? probed.get("artist")
                : MediaStore.UNKNOWN_STRING);
        row.put(MediaStore.Audio.AudioColumns.ALBUM, album);
        row.put(MediaStore.Audio.AudioColumns.ALBUM_ID, (long) album.hashCode() & 0xffffffL);
        row.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
        return row;
    }

    /** The album art the index gives a track: a cover image beside it, if there is one. */
    private static String albumArt(File track) {
        for (String name : new String[] {"AlbumArt.jpg", "cover.jpg", "folder.jpg"}) {
            File art = new File(track.getParentFile(), name);
            if (art.isFile()) {
                return art.getPath();
            }
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Paths are external/<video|audio|images>/<media|albums|thumbnails>[/<id>].
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "";
        String table = segments.size() > 2 ? segments.get(2) : "";
        String wantedId = segments.size() > 3 ? segments.get(3) : null;

        List<Map<String, Object>> rows = new ArrayList<>();
        Map<Object, Map<String, Object>> albums = new HashMap<>();
        List<File> files = mediaFiles();
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            long id = i + 1;
            if (!kind.equals(kindOf(file)) || (wantedId != null && !wantedId.equals(String.valueOf(id)))) {
                continue;
            }
            // Albums are keyed by the tags' album, as the tracks are.
            boolean needsProbe = !kind.equals("images") && !table.equals("thumbnails");
            Map<String, Object> row = row(id, file, needsProbe ? probe(file) : new HashMap<String, String>());
            if (table.equals("media")) {
                rows.add(row);
            } else if (table.equals("albums")) {
                Map<String, Object> album = new HashMap<>();
                album.put(MediaStore.Audio.Albums._ID, row.get(MediaStore.Audio.AudioColumns.ALBUM_ID));
                album.put(MediaStore.Audio.Albums.ALBUM, row.get(MediaStore.Audio.AudioColumns.ALBUM));
                album.put(MediaStore.Audio.Albums.ALBUM_ART, albumArt(file));
                albums.put(album.get(MediaStore.Audio.Albums._ID), album);
            }
            // The device's thumbnail tables stay empty until a thumbnail is made: none is made here.
        }
        rows.addAll(albums.values());

        String[] columns = projection;
        if (columns == null) {
            columns = rows.isEmpty() ? new String[] {MediaStore.MediaColumns._ID}
                    : rows.get(0).keySet().toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                values[c] = row.get(columns[c]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * Gives null for every URI, where the device's MediaStore returns the MIME type of the row or
     * table the URI names.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Stores nothing and gives null, where the device's MediaStore adds a row and returns its URI.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Removes nothing and gives 0, where the device's MediaStore deletes the matching rows and
     * returns their count.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Changes nothing and gives 0, where the device's MediaStore updates the matching rows and
     * returns their count.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
