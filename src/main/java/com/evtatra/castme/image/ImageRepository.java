/*
 * Keeps an in-memory index of images on external storage. The index is built from MediaStore on a
 * cached thread pool and applied on the main thread executor. A content observer on the image
 * table calls reload for each change, and the loading and reloadPending flags keep one load in
 * flight, folding changes that arrive meanwhile into one follow-up load. Only rows whose DATA path
 * is a local file that still exists are kept. getImageItems makes callers wait for the first load
 * and then serves copies of the current index, and change listeners are told after each successful
 * load.
 */
package com.evtatra.castme.image;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.evtatra.castme.common.Optional;
import com.evtatra.castme.common.Preconditions;
import com.evtatra.castme.media.playback.ImageItem2;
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

public class ImageRepository {
    private static final String[] imageProjection = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN,
    };
    private static final Uri imageContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final String logTag = "ImageRepository";

    public interface ChangeListener {
        void onChanged();
    }

    /**
     * Keyed by the MediaStore _ID as a string; cleared and refilled after each successful load.
     */
    private final Map<String, ImageItem2> itemsById = new HashMap<>();
    private final List<ChangeListener> changeListeners = new ArrayList<>();
    // Requests made before the first load has finished wait here.
    private final List<Deferred<List<ImageItem2>>> pendingLoads = new ArrayList<>();

    private final ContentResolver resolver;
    private final Context context;

    /**
     * Stays true until the first load ends, either way; getImageItems queues deferreds while it is
     * set.
     */
    private boolean initialLoad;
    /**
     * Example: three changes during one load set reloadPending three times but lead to just one
     * further load once endLoad runs.
     */
    private boolean loading;
    private boolean reloadPending;

    public ImageRepository(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
        // The Handler is bound to the looper of the constructing thread, and only the image
        // table's own URI is watched.
        this.resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                ImageRepository.this.reload();
            }
        });

        this.initialLoad = true;
        this.reload();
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

        Promises.fromCallable(new Callable<Map<String, ImageItem2>>() {
            @Override
            public Map<String, ImageItem2> call() {
                Map<String, ImageItem2> items = new HashMap<>();
                Cursor cursor = null;
                try {
                    // No selection and no sort order: every image row is read, and the filtering
                    // happens per row below.
                    cursor = resolver.query(imageContentUri, imageProjection, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            File file = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                            Uri uri = Uri.fromFile(file);
                            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                            // DISPLAY_NAME can be null; the last path segment of DATA stands in,
                            // since MediaItem checks that the title is not null.
                            if (title == null) {
                                title = file.getName();
                            }
                            long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));

                            ImageItem2 imageItem = new ImageItem2(uri, title, MediaTypes.getUriMimeType(uri), dateTaken);
                            // Rows whose index entry outlives their file are dropped here, so
                            // listed items point at files that existed at load time.
                            if (UriUtils.isLocalFile(uri) && file.exists()) {
                                items.put(id, imageItem);
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return items;
            }
        }, ThreadPools.getCachedPool()).thenOn(new Callback<Map<String, ImageItem2>>() {
            @Override
            public void onSuccess(Map<String, ImageItem2> items) {
                // endLoad comes first so a pending reload starts at once; that load's own callback
                // later replaces the map filled below.
                endLoad();

                itemsById.clear();
                itemsById.putAll(items);

                if (initialLoad) {
                    initialLoad = false;

                    for (Deferred<List<ImageItem2>> completer : pendingLoads) {
                        // A separate copy for each waiting caller keeps their lists apart from
                        // each other and from the index.
                        completer.succeed(new ArrayList<>(itemsById.values()));
                    }

                    pendingLoads.clear();
                }

                for (ChangeListener changeListener : changeListeners) {
                    changeListener.onChanged();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // The failure is logged and the previous items are kept; waiting callers get the
                // exception only when this was the first load.
                Log.w(logTag, e);
                endLoad();

                if (initialLoad) {
                    initialLoad = false;

                    for (Deferred<List<ImageItem2>> completer : pendingLoads) {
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
     * Linear scan by key with equals; a null id matches nothing.
     */
    public Optional<ImageItem2> findById(String id) {
        for (Map.Entry<String, ImageItem2> entry : itemsById.entrySet()) {
            if (entry.getKey().equals(id))
                return Optional.of(entry.getValue());
        }

        return Optional.absent();
    }

    /**
     * Exact match on the path of each item's URI; with several matches, the first in HashMap order
     * is returned.
     */
    public Optional<ImageItem2> findByPath(String filePath) {
        for (ImageItem2 item : itemsById.values()) {
            if (item.getUri().getPath().equals(filePath))
                return Optional.of(item);
        }

        return Optional.absent();
    }

    /**
     * After a failed first load this returns a fulfilled promise of the index as it is, which
     * stays empty until a later load succeeds.
     */
    public Promise<List<ImageItem2>> getImageItems() {
        if (initialLoad) {
            Deferred<List<ImageItem2>> deferred = Deferred.create();
            pendingLoads.add(deferred);
            return deferred.getPromise();
        } else {
            return Promises.fulfilled(new ArrayList<>(itemsById.values()));
        }
    }

    /**
     * Does nothing unless READ_EXTERNAL_STORAGE is granted; when it is and a load is already
     * running, the call only marks a reload as pending.
     */
    public void reloadIfPermitted() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            reload();
        }
    }

    public void removeChangeListener(ChangeListener changeListener) {
        changeListeners.remove(changeListener);
    }
}
