/*
 * Keeps an in-memory index of the device's music tracks, read from MediaStore, and keeps it
 * current. Each load first reads album art paths by album id, then reads audio rows on a cached
 * thread pool and joins each row to its album's art path. The result is handed to the main thread
 * executor. A content observer on the audio table calls reload for each change, and the loading
 * and reloadPending flags let only one load run at a time. Callers of getAudioItems before the
 * first load ends wait on a deferred; later callers get a copy of the current items, and change
 * listeners hear of every successful load.
 */
package com.evtatra.castme.audio;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import com.evtatra.castme.common.Optional;
import com.evtatra.castme.common.Preconditions;
import com.evtatra.castme.media.playback.AudioItem2;
import com.evtatra.castme.util.MainThreadExecutor;
import com.evtatra.castme.util.MediaTypes;

import app.promise.Callback;
import app.promise.Deferred;
import app.promise.Promise;
import app.promise.Promises;
import app.promise.ThreadPools;
import app.promise.ThrowingFunction;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class AudioRepository {
    /**
     * Columns requested for each audio row; reload reads each field from these by column name.
     */
    private static final String[] audioProjection = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION,
    };
    private static final Uri audioContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    public interface ChangeListener {
        void onChanged();
    }

    /**
     * Keyed by the MediaStore _ID as a string; after each successful load it is cleared and
     * refilled, never patched row by row.
     */
    private final Map<String, AudioItem2> itemsById = new HashMap<>();
    private final List<ChangeListener> changeListeners = new ArrayList<>();
    // Requests made before the first load has finished wait here.
    private final List<Deferred<List<AudioItem2>>> pendingLoads = new ArrayList<>();

    private final ContentResolver resolver;
    private final Context context;

    /**
     * True from construction until the first load ends, in success or failure; while true,
     * getAudioItems queues a deferred instead of answering at once.
     */
    private boolean initialLoad;
    /**
     * loading is set while a load is in flight, and reloadPending records that another reload was
     * asked for meanwhile. Requests made during one load collapse into one: two changes arriving
     * mid-load set reloadPending twice, and endLoad starts exactly one more load.
     */
    private boolean loading;
    private boolean reloadPending;


    public AudioRepository(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
        // Only the audio table's own URI is watched (notifyForDescendants is false), and the
        // Handler binds to the looper of the thread running this constructor, so onChange is
        // delivered on that thread.
        this.resolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, false, new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                AudioRepository.this.reload();
            }
        });

        // Set before the first reload so that getAudioItems calls made before its callback queue
        // up rather than return the still-empty map.
        this.initialLoad = true;
        this.reload();
    }

    /**
     * Builds a map from album id to album art path on the cached pool. Each value is whatever the
     * ALBUM_ART column holds, which can be null, and the cursor is closed in finally even if a
     * read throws.
     */
    private Promise<Map<Long, String>> loadAlbumArtPaths() {
        return Promises.fromCallable(new Callable<Map<Long, String>>() {
            @Override
            public Map<Long, String> call() {
                Map<Long, String> paths = new HashMap<>();

                Cursor cursor = null;
                try {
                    cursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{
                            MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART
                    }, null, null, null);

                    // A null cursor and an empty result both leave the map empty, so every track
                    // then gets no art path.
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));

                            paths.put(id, path);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }

                return paths;
            }
        }, ThreadPools.getCachedPool());
    }

    /**
     * Ends the running load, and starts the one a change asked for meanwhile.
     */
    private void endLoad() {
        loading = false;
        if (reloadPending) {
            reloadPending = false;
            reload();
        }
    }

    private void reload() {
        // A change told while a load runs is loaded once that load ends, so loads never overlap
        // and the last one reads the newest index.
        if (this.loading) {
            this.reloadPending = true;
            return;
        }
        this.loading = true;

        // The art query runs first and its map is passed to the track query, so each track can
        // look up its album's art by ALBUM_ID.
        loadAlbumArtPaths().thenApply(new ThrowingFunction<Map<Long, String>, Map<String, AudioItem2>>() {
            @Override
            public Map<String, AudioItem2> onSuccess(Map<Long, String> paths) {
                Map<String, AudioItem2> items = new HashMap<>();

                Cursor cursor = null;
                try {
                    // Only rows whose IS_MUSIC column is non-zero are read.
                    cursor = resolver.query(audioContentUri, audioProjection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            String id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                            // The playable URI is a file URI built from the DATA path, not a
                            // content URI; findByPath later compares against its path.
                            Uri uri = Uri.fromFile(new File(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA))));
                            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                            long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                            String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));

                            // A track whose album has no entry in the art map gets a null path,
                            // which AudioItem2 exposes as an absent Optional.
                            String albumArtPath = paths.containsKey(albumId) ? paths.get(albumId) : null;

                            // The mime type is derived from the URI; a later row with the same _ID
                            // would overwrite the earlier one in this map.
                            items.put(id, new AudioItem2(uri, title, MediaTypes.getUriMimeType(uri), duration, artist, album, albumArtPath));
                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }

                return items;
            }
        }, ThreadPools.getCachedPool()).thenOn(new Callback<Map<String, AudioItem2>>() {
            @Override
            public void onSuccess(Map<String, AudioItem2> items) {
                // endLoad runs before the swap, so a reload asked for during this load starts its
                // query now; its results arrive in a later callback and replace these.
                endLoad();

                itemsById.clear();
                itemsById.putAll(items);

                if (initialLoad) {
                    initialLoad = false;

                    // Each waiting caller gets its own copy of the values, so changing one list
                    // touches neither the others nor the index.
                    for (Deferred<List<AudioItem2>> completer : pendingLoads) {
                        completer.succeed(new ArrayList<>(itemsById.values()));
                    }
                    pendingLoads.clear();
                }

                // Listeners are told after every successful load, the first included; they are not
                // told on failure.
                for (ChangeListener changeListener : changeListeners) {
                    changeListener.onChanged();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On failure the previous items stay. After a failed first load the waiting
                // callers fail, and later getAudioItems calls succeed with the index as it is,
                // which is empty then.
                endLoad();

                if (initialLoad) {
                    initialLoad = false;

                    for (Deferred<List<AudioItem2>> completer : pendingLoads) {
                        completer.fail(e);
                    }

                    pendingLoads.clear();
                }
            }
        }, MainThreadExecutor.getExecutor());
    }

    public void addChangeListener(ChangeListener changeListener) {
        Preconditions.checkNotNull(changeListener);

        changeListeners.add(changeListener);
    }

    /**
     * Scans every entry comparing keys with equals, so a null id matches nothing and gives absent.
     */
    public Optional<AudioItem2> findById(String id) {
        for (Map.Entry<String, AudioItem2> entry : itemsById.entrySet()) {
            if (entry.getKey().equals(id))
                return Optional.of(entry.getValue());
        }

        return Optional.absent();
    }

    /**
     * Matches the path part of each item's URI exactly against filePath; with several matches, the
     * first in HashMap order wins.
     */
    public Optional<AudioItem2> findByPath(String filePath) {
        for (AudioItem2 item : itemsById.values()) {
            if (item.getUri().getPath().equals(filePath))
                return Optional.of(item);
        }

        return Optional.absent();
    }

    /**
     * Before the first load ends, returns a promise that load settles; afterwards, an
     * already-fulfilled promise of a copy of the current values, in no set order.
     */
    public Promise<List<AudioItem2>> getAudioItems() {
        if (initialLoad) {
            Deferred<List<AudioItem2>> deferred = Deferred.create();
            pendingLoads.add(deferred);
            return deferred.getPromise();
        } else {
            return Promises.fulfilled(new ArrayList<>(this.itemsById.values()));
        }
    }

    /**
     * Does nothing unless READ_EXTERNAL_STORAGE is granted; when it is, the reload goes through
     * the same one-load-at-a-time queuing as observer-driven reloads.
     */
    public void reloadIfPermitted() {
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            this.reload();
        }
    }

    public void removeChangeListener(ChangeListener changeListener) {
        this.changeListeners.remove(changeListener);
    }
}
