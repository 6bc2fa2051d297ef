/*
 * Keeps an in-memory map of the device's external-storage videos, keyed by MediaStore ID. It
 * reloads the map when the video content URI reports a change or when refreshIfPermitted finds
 * read permission granted. refresh runs queryVideos on a cached thread pool and handles the result
 * on the executor from MainThreadExecutor. A successful result replaces the map, settles promises
 * getVideos handed out before the first load finished, and notifies listeners. The loading flag
 * allows one query at a time; a refresh asked for during a query is dropped, not queued.
 */
package com.evtatra.castme.video.library;

import android.Manifest.permission;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.Media;
import android.util.Log;

import com.evtatra.castme.common.Optional;
import com.evtatra.castme.common.Preconditions;
import com.evtatra.castme.media.playback.VideoItem2;
import com.evtatra.castme.util.MainThreadExecutor;
import com.evtatra.castme.util.MediaTypes;
import com.evtatra.castme.util.UriUtils;

import app.promise.Callback;
import app.promise.Deferred;
import app.promise.Promise;
import app.promise.Promises;
import app.promise.ThreadPools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Provides information on the device's local video library.
 */
public class VideoLibrary {

    private static final String TAG = "VideoLibrary";

    /**
     * Callback for library state changes.
     */
    public interface Listener {
        void onLibraryChanged();
    }

    /**
     * The query URIs and column lists are fixed once in the static block below and used by every
     * load.
     */
    private static final Uri VIDEO_URI;
    private static final String[] VIDEO_PROJECTION;
    private static final Uri THUMBNAIL_URI;
    private static final String[] THUMBNAIL_PROJECTION;

    static {
        VIDEO_URI = Media.EXTERNAL_CONTENT_URI;
        VIDEO_PROJECTION = new String[] {
                Media._ID,
                Media.DISPLAY_NAME,
                Media.DATA,
                Media.DURATION,
        };
        THUMBNAIL_URI = Video.Thumbnails.EXTERNAL_CONTENT_URI;
        THUMBNAIL_PROJECTION = new String[] {
                Video.Thumbnails.DATA,
                Video.Thumbnails.VIDEO_ID,
        };
    }

    private final Context context;
    private final ContentResolver contentResolver;
    private final List<Listener> listeners = new ArrayList<Listener>();

    private boolean loading;
    /**
     * Stays true until the first query finishes, whether it succeeds or fails. While it is true,
     * getVideos queues a deferred instead of answering at once.
     */
    private boolean firstLoadPending;
    private final Map<String, VideoItem2> videosById = new HashMap<String, VideoItem2>();

    private final List<Deferred<List<VideoItem2>>> pendingCallbacks =
            new ArrayList<Deferred<List<VideoItem2>>>();

    public VideoLibrary(Context context) {
        this.context = context;

        contentResolver = context.getContentResolver();
        // With notifyForDescendants false, only changes reported for VIDEO_URI itself or its
        // ancestors trigger a refresh, not those for individual item URIs beneath it.
        contentResolver.registerContentObserver(VIDEO_URI, false,
                new ContentObserver(new Handler()) {
                    @Override
                    public void onChange(boolean selfChange) {
                        refresh();
                    }
                });

        // Set before the first refresh so that getVideos calls made while it runs are queued.
        firstLoadPending = true;
        refresh();
    }
    private void refresh() {
        // A change that arrives during a running query is not reloaded afterwards. It shows up
        // only with a later change notification or refreshIfPermitted call.
        if (loading) {
            return;
        }
        loading = true;

        queryVideos().thenOn(new Callback<Map<String, VideoItem2>>() {
            @Override
            public void onFailure(Exception e) {
                // On failure the map keeps its previous contents and listeners are not told. Only
                // callers waiting for the first load see the error; later failures are just
                // logged.
                Log.w(TAG, e);
                loading = false;

                if (firstLoadPending) {
                    firstLoadPending = false;
                    for (Deferred<List<VideoItem2>> deferred : pendingCallbacks) {
                        deferred.fail(e);
                    }
                    pendingCallbacks.clear();
                }
            }

            @Override
            public void onSuccess(Map<String, VideoItem2> result) {
                loading = false;

                // Replaced rather than merged, so videos missing from the new result disappear.
                videosById.clear();
                videosById.putAll(result);

                if (firstLoadPending) {
                    firstLoadPending = false;
                    for (Deferred<List<VideoItem2>> deferred : pendingCallbacks) {
                        // Each waiting caller gets its own copy of the list, so changing it does
                        // not affect others or the map.
                        deferred.succeed(new ArrayList<VideoItem2>(videosById.values()));
                    }
                    pendingCallbacks.clear();
                }

                // Listeners run after every successful load, the first included.
                for (Listener listener : listeners) {
                    listener.onLibraryChanged();
                }
            }
        }, MainThreadExecutor.getExecutor());
    }

    private Promise<Map<String, VideoItem2>> queryVideos() {
        // The query runs on the cached thread pool, not on the thread that called refresh.
        return Promises.fromCallable(new Callable<Map<String, VideoItem2>>() {
            @Override
            public Map<String, VideoItem2> call() {
                final Map<String, VideoItem2> videos = new HashMap<String, VideoItem2>();

                // Thumbnails are loaded first as a video ID to file path map, so each video row
                // can find its thumbnail.
                final Map<String, String> thumbnails = queryThumbnails();
                Cursor cursor = null;
                try {
                    cursor = contentResolver.query(VIDEO_URI, VIDEO_PROJECTION, null, null, null);
                    // A null or empty cursor gives an empty map, which counts as success and
                    // clears the library.
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            final String id = cursor.getString(cursor.getColumnIndex(Media._ID));
                            final File videoFile = new File(cursor.getString(
                                    cursor.getColumnIndex(Media.DATA)));
                            final Uri videoUri = Uri.fromFile(videoFile);
                            String title = cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME));
                            // When the display name is null or empty, the file name is used, e.g.
                            // "clip.mp4".
                            title = (title != null && !title.isEmpty())? title : videoFile.getName();
                            final long duration = cursor.getLong(cursor.getColumnIndex(Media.DURATION));
                            // No mini thumbnail for this ID leaves thumbnailUri null.
                            final Uri thumbnailUri = thumbnails.containsKey(id)?
                                    Uri.fromFile(new File(thumbnails.get(id))) :
                                    null;

                            final VideoItem2 item = new VideoItem2(videoUri, title, MediaTypes.getUriMimeType(videoUri),
                                     duration, thumbnailUri, videoFile.lastModified());

                            // Rows whose file is not on disk, or whose URI is not a local file,
                            // are left out.
                            if (UriUtils.isLocalFile(item.getUri()) && videoFile.exists()) {
                                videos.put(id, item);
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return videos;
            }
        }, ThreadPools.getCachedPool());
    }

    private Map<String, String> queryThumbnails() {
        final Map<String, String> thumbnails = new HashMap<String, String>();

        Cursor cursor = null;
        try {
            // The selection keeps only MINI_KIND thumbnails. If a video has several rows, the last
            // one read wins because put overwrites.
            cursor = contentResolver.query(THUMBNAIL_URI, THUMBNAIL_PROJECTION,
                    Video.Thumbnails.KIND + " = " + Video.Thumbnails.MINI_KIND, null, null);

            // A new cursor sits before the first row, so this first moveToNext lands on row one,
            // just as moveToFirst would.
            if (cursor != null && cursor.moveToNext()) {
                do {
                    final String thumbPath = cursor.getString(cursor.getColumnIndex(
                            Video.Thumbnails.DATA));
                    final String videoId = cursor.getString(cursor.getColumnIndex(
                            Video.Thumbnails.VIDEO_ID));
                    thumbnails.put(videoId, thumbPath);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return thumbnails;
    }

    /**
     * Adds a new listener that will be notified of library state changes.
     */
    public void addListener(Listener listener) {
        Preconditions.checkNotNull(listener);
        listeners.add(listener);
    }

    /**
     * Returns the video for a given video ID.
     */
    public Optional<VideoItem2> getVideoById(String id) {
        // A linear scan with equals on each key; it gives the same result as a map lookup. A null
        // id never matches. Before the first load the map is empty, so this returns absent.
        for (Map.Entry<String, VideoItem2> entry : videosById.entrySet()) {
            if (entry.getKey().equals(id)) {
                return Optional.of(entry.getValue());
            }
        }

        return Optional.absent();
    }

    /**
     * Returns the video for a given local path.
     */
    public Optional<VideoItem2> getVideoByPath(String path) {
        for (VideoItem2 video : videosById.values()) {
            // The path must equal the URI's path string exactly; it is not normalised.
            if (video.getUri().getPath().equals(path)) {
                return Optional.of(video);
            }
        }

        return Optional.absent();
    }

    /**
     * Returns a list of all known videos.
     * If this is invoked before the library is loaded, it returns a promise that will be
     * resolved when loading is complete. Otherwise it will immediately return a resolved promise.
     */
    public Promise<List<VideoItem2>> getVideos() {
        // Once the first load has ended, even in failure, this returns at once with a copy of the
        // current map's values, which may be empty.
        if (firstLoadPending) {
            final Deferred<List<VideoItem2>> deferred = Deferred.create();
            pendingCallbacks.add(deferred);
            return deferred.getPromise();
        }
        return Promises.fulfilled(new ArrayList<VideoItem2>(videosById.values()));
    }

    /**
     * Performs a refresh operation if the <b>READ_EXTERNAL_STORAGE</b> permission has been
     * granted.
     */
    public void refreshIfPermitted() {
        // Without the permission nothing happens: no query runs and no listener is called.
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            refresh();
        }
    }

    /**
     * Removes a listener.
     */
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
