/*
 * Shows camera media, meaning videos and images whose path contains DCIM, in a grid grouped by
 * date, and keeps that grid in step with the cast session and both media sources. onCreate takes
 * the cast manager, video library and image repository from App, and onCreateView builds the
 * ItemsAdapter and the grid. onStart registers three listeners, and onStop removes them again.
 * Each source change reruns loadItems, which merges both sources off the main thread and hands the
 * result to the adapter on the main thread. Cast changes update the highlighted item and the
 * rotate actions, which show only while an image is playing.
 */
package com.evtatra.castme.ui.screens.cameragallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtatra.castme.App;
import com.evtatra.castme.cast.CastManager;
import com.evtatra.castme.common.Optional;
import com.evtatra.castme.image.ImageRepository;
import com.evtatra.castme.video.library.VideoLibrary;
import com.evtatra.castme.media.playback.ImageItem2;
import com.evtatra.castme.media.playback.MediaItem;
import com.evtatra.castme.media.playback.VideoItem2;
import com.evtatra.castme.pages.MainActivity;
import com.evtatra.castme.ui.common.BackHandlingFragment;
import com.evtatra.castme.util.MainThreadExecutor;
import com.vicast.R;

import app.promise.Callback;
import app.promise.Promises;
import app.promise.Promises.Settled;
import app.promise.ThreadPools;
import app.promise.ThrowingFunction;

import java.util.ArrayList;
import java.util.List;

public class CameraGalleryScreen extends BackHandlingFragment {

    /**
     * Assigned once in onCreate from App; every later callback reads these.
     */
    private CastManager castController;
    private VideoLibrary videoLibrary;
    private ImageRepository imageRepository;
    /**
     * Created in onCreateView; loadItems and castListener use it, so they are first triggered from
     * onStart, after the view exists.
     */
    private ItemsAdapter adapter;

    @BindView(R.id.items_view)
    RecyclerView itemsView;

    @BindView(R.id.loading_view)
    View loadingView;

    @BindView(R.id.no_items_view)
    TextView noItemsView;

    /**
     * Besides cast callbacks, onStart calls this directly to sync the grid with whatever is
     * casting now. It marks the current media as selected, or clears the selection when nothing is
     * current, then asks the activity to rebuild the menu so onPrepareOptionsMenu re-evaluates the
     * rotate actions.
     */
    private final CastManager.CastListener castListener = new CastManager.CastListener() {

        @Override
        public void onSessionStopped() {
            Optional<MediaItem> item = castController.getCurrentMedia();
            if (item.isPresent()) {
                adapter.setSelectedItem(item.get());
            } else {
                adapter.setSelectedItem(null);
            }
            getActivity().invalidateOptionsMenu();
        }
    };

    /**
     * A change in either source triggers a full reload of both sources through loadItems.
     */
    private final VideoLibrary.Listener videoLibraryListener = new VideoLibrary.Listener() {

        @Override
        public void onLibraryChanged() {
            loadItems();
        }
    };

    private final ImageRepository.ChangeListener imageRepositoryListener = new ImageRepository.ChangeListener() {

        @Override
        public void onChanged() {
            loadItems();
        }
    };

    /**
     * Loads videos and images in parallel, keeps only DCIM entries and replaces the adapter's
     * contents. The spinner is shown only when the grid is empty, so a refresh caused by a source
     * change keeps the current items on screen until the new list arrives. Mapping runs on the
     * fixed thread pool; the callbacks run on the main thread executor because they touch views.
     */
    private void loadItems() {

        if (adapter.getItemCount() == 0) {
            noItemsView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }

        // allSettled waits for both promises even if one fails; results come back in argument
        // order, so index 0 holds the videos and index 1 the images.
        Promises.allSettledVarargs(videoLibrary.getVideos(), imageRepository.getImageItems())
                .thenApply(new ThrowingFunction<List<Settled>, List<MediaItem>>() {

                    @Override
                    public List<MediaItem> onSuccess(List<Settled> results) {
                        // Only camera items stored under DCIM are shown.
                        // A source that failed settled with no value and adds no items.
                        List<MediaItem> items = new ArrayList<>();
                        if (results.get(0).getValue() != null) {
                            for (VideoItem2 item : (List<VideoItem2>) results
                                    .get(0)
                                    .getValue()) {
                                if (item.getUri().getPath().contains("DCIM")) {
                                    items.add(item);
                                }
                            }
                        }
                        if (results.get(1).getValue() != null) {
                            for (ImageItem2 item : (List<ImageItem2>) results
                                    .get(1)
                                    .getValue()) {
                                if (item.getUri().getPath().contains("DCIM")) {
                                    items.add(item);
                                }
                            }
                        }
                        return items;
                    }
                }, ThreadPools.getFixedPool())
                .thenOn(new Callback<List<MediaItem>>() {

                    // Reached if the mapping step throws; rows already shown stay in place, and
                    // the empty message appears only when there are none. For example, a failed
                    // refresh with 12 rows loaded keeps the 12 rows and hides both the spinner and
                    // the message.
                    @Override
                    public void onFailure(Exception e) {
                        loadingView.setVisibility(View.GONE);
                        if (adapter.getItemCount() == 0) {
                            noItemsView.setVisibility(View.VISIBLE);
                        } else {
                            noItemsView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onSuccess(List<MediaItem> items) {
                        // An empty result shows the message and also clears the grid through
                        // setItems.
                        loadingView.setVisibility(View.GONE);
                        if (!items.isEmpty()) {
                            noItemsView.setVisibility(View.GONE);
                        } else {
                            noItemsView.setVisibility(View.VISIBLE);
                        }
                        adapter.setItems(items);
                    }
                }, MainThreadExecutor.getExecutor());
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        castController = App.getCastManager();
        videoLibrary = App.getVideoLibrary();
        imageRepository = App.getImageRepository();

        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.screen_camera_gallery_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_camera_gallery, container, false);
        ButterKnife.bind(this, view);

        adapter = new ItemsAdapter(getContext(), new ItemsAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(MediaItem item) {
                ((MainActivity) getActivity()).playMedia(item);
            }
        });
        final int columnCount = getResources().getInteger(R.integer.camera_grid_column_count);

        GridLayoutManager layoutManager = new GridLayoutManager(
                getContext(), columnCount, GridLayoutManager.VERTICAL, false);
        // Date headers span the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // With a column count of 3, a header takes span 3 and each content row takes span
                // 1, so every header sits alone on a full row.
                return adapter.isDateItem(position) ? columnCount : 1;
            }
        });

        itemsView.setLayoutManager(layoutManager);
        itemsView.setAdapter(adapter);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true only for the two rotate actions; false lets other handlers process the
        // item.
        int id = item.getItemId();
        if (id == R.id.image_rotate_right) {
            castController.rotate(CastManager.Rotation.RIGHT);
            return true;
        } else if (id == R.id.image_rotate_left) {
            castController.rotate(CastManager.Rotation.LEFT);
            return true;
        }

        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem rotateRight = menu.findItem(R.id.image_rotate_right);
        MenuItem rotateLeft = menu.findItem(R.id.image_rotate_left);
        boolean isImage = false;
        // Rotation is offered only when a session is playing and its current media is an image; in
        // every other case both actions are hidden.
        if (castController.isPlaying()) {
            Optional<MediaItem> item = castController.getCurrentMedia();
            if (item.isPresent() && item.get().getKind() == MediaItem.MediaType2.Image) {
                isImage = true;
            }
        }
        rotateRight.setVisible(isImage);
        rotateLeft.setVisible(isImage);
    }

    @Override
    public void onStart() {
        super.onStart();

        getActivity().setTitle(R.string.label_camera_gallery);

        // Registered here and removed in onStop, so updates arrive only while the screen is
        // started; the loadItems call at the end picks up anything that changed while stopped.
        castController.addListener(castListener);
        castListener.onSessionStopped();

        videoLibrary.addListener(videoLibraryListener);
        imageRepository.addChangeListener(imageRepositoryListener);

        loadItems();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Mirrors the registrations in onStart so no listener stays attached after the fragment
        // stops.
        castController.removeListener(castListener);
        videoLibrary.removeListener(videoLibraryListener);
        imageRepository.removeChangeListener(imageRepositoryListener);
    }
}
