/*
 * Fragment that lists the device's videos in a grid of folders and drives navigation through them.
 * loadVideos asks the video library for all videos, drops those under DCIM on a worker pool, then
 * groups them on the main thread into a root directory. The root holds an all-videos entry plus
 * one entry per folder. Opening a folder pushes the current directory on a stack, and back presses
 * pop it. The activity title follows the stack: the screen label at the root, the folder name
 * otherwise. Cast and library listeners are registered only between onStart and onStop; they keep
 * the selection in sync and reload on library changes.
 */
package com.evtatra.castme.ui.screens.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtatra.castme.App;
import com.evtatra.castme.cast.CastManager;
import com.evtatra.castme.utils.files.LastPathSegment;
import com.evtatra.castme.video.library.VideoLibrary;
import com.evtatra.castme.media.playback.VideoItem2;
import com.evtatra.castme.pages.MainActivity;
import com.evtatra.castme.ui.common.BackHandlingFragment;
import com.evtatra.castme.ui.common.DirectoryAdapter;
import com.evtatra.castme.ui.common.DirectoryNode;
import com.evtatra.castme.ui.common.DividerItemDecoration;
import com.evtatra.castme.util.MainThreadExecutor;
import com.vicast.R;

import app.promise.Callback;
import app.promise.ThreadPools;
import app.promise.ThrowingFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class VideoScreen extends BackHandlingFragment {
    /**
     * Sorts by name with both sides lower-cased, so "beach" and "Beach" compare equal and "apple"
     * comes before "Zoo".
     */
    private static final Comparator<DirectoryNode<VideoItem2>> DIRECTORY_COMPARATOR = new Comparator<DirectoryNode<VideoItem2>>() {
        @Override
        public int compare(DirectoryNode<VideoItem2> a, DirectoryNode<VideoItem2> b) {
            return a.getName().toLowerCase().compareTo(b.getName().toLowerCase());
        }
    };
    private static final Comparator<VideoItem2> ITEM_COMPARATOR = new Comparator<VideoItem2>() {
        @Override
        public int compare(VideoItem2 a, VideoItem2 b) {
            return a.getTitle().toLowerCase().compareTo(b.getTitle().toLowerCase());
        }
    };
    private ItemsAdapter adapter;
    private CastManager castManager;
    /**
     * When a cast session stops, the highlighted row is reset to whatever the cast manager now
     * reports as current media.
     */
    private final CastManager.CastListener castListener = new CastManager.CastListener() {
        @Override
        public void onSessionStopped() {
            VideoScreen.this.adapter.setSelection(VideoScreen.this.castManager.getCurrentMedia());
        }
    };
    /**
     * Holds the directories above the one shown; an empty stack means the root is on screen, which
     * both back handling and the title depend on.
     */
    private final Stack<DirectoryNode<VideoItem2>> folderStack = new Stack<>();
    /**
     * Videos are fetched automatically only on the first onStart; later reloads come from library
     * change events.
     */
    private boolean firstLoad = true;
    @BindView(R.id.loading_view)
    View loadingView;
    private VideoLibrary repository;
    private final VideoLibrary.Listener repositoryListener = new VideoLibrary.Listener() {
        @Override
        public void onLibraryChanged() {
            VideoScreen.this.loadVideos();
        }
    };

    @BindView(R.id.items_list_view)
    RecyclerView itemsListView;

    @BindView(R.id.no_items_view)
    TextView noItemsView;

    /**
     * Returning false at the root lets the host handle the back press; otherwise the parent
     * directory is restored and the title updated.
     */
    @Override
    public boolean onBackPressed() {
        if (this.folderStack.isEmpty()) {
            return false;
        }
        this.adapter.setDirectory(this.folderStack.pop());
        updateTitle();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are fetched here so onStart can register listeners on them.
        this.castManager = App.getCastManager();
        this.repository = App.getVideoLibrary();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_video, container, false);
        ButterKnife.bind(this, view);
        // The column count comes from a resource, so it can differ by screen configuration.
        GridLayoutManager layout = new GridLayoutManager(getContext(),
                getResources().getInteger(R.integer.grid_column_count), RecyclerView.VERTICAL, false);
        itemsListView.setLayoutManager(layout);
        itemsListView.addItemDecoration(new DividerItemDecoration(getContext()));

        this.adapter = new ItemsAdapter(new DirectoryAdapter.DirectoryListener<VideoItem2>() {
            @Override
            public void onDirectoryClick(DirectoryNode<VideoItem2> node) {
                // The current directory is pushed before switching, so onBackPressed returns to
                // it.
                VideoScreen.this.folderStack.add(adapter.getDirectory());
                VideoScreen.this.adapter.setDirectory(node);
                updateTitle();
            }

            @Override
            public void onItemClick(VideoItem2 item) {
                ((MainActivity) VideoScreen.this.getActivity()).playMedia(item);
            }
        });

        itemsListView.setAdapter(this.adapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateTitle();

        // Registered here and removed in onStop, so no callbacks arrive while the fragment is
        // stopped.
        this.castManager.addListener(this.castListener);
        this.repository.addListener(this.repositoryListener);
        if (this.firstLoad) {
            this.firstLoad = false;
            loadVideos();
        }
        // Runs on every start, so a change of cast media while stopped is reflected on return.
        this.adapter.setSelection(this.castManager.getCurrentMedia());
    }

    private void updateTitle() {
        if (this.folderStack.isEmpty()) {
            getActivity().setTitle(R.string.label_videos);
        } else {
            // The name shown is that of the directory now in the adapter, i.e. the folder last
            // opened.
            getActivity().setTitle(this.adapter.getDirectory().getName());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        this.castManager.removeListener(this.castListener);
        this.repository.removeListener(this.repositoryListener);
    }

    private void loadVideos() {
        hideNoItems();
        showLoading();
        // The filter runs on the fixed thread pool; the callback below runs through the main
        // thread executor, as it touches views.
        this.repository.getVideos().thenApply(

                new ThrowingFunction<List<VideoItem2>, List<VideoItem2>>() {
                    // Leaves out videos stored under DCIM
                    @Override
                    public List<VideoItem2> onSuccess(List<VideoItem2> list) {
                        List<VideoItem2> filteredList = new ArrayList<>();
                        for (VideoItem2 item : list) {
                            // The test is case-sensitive and matches anywhere in the path, e.g.
                            // "/storage/DCIM/Camera/a.mp4" is dropped but "/storage/dcim/a.mp4" is
                            // kept.
                            if (!item.getUri().getPath().contains("DCIM")) {
                                filteredList.add(item);
                            }
                        }
                        return filteredList;
                    }
                }, ThreadPools.getFixedPool()).thenOn(new Callback<List<VideoItem2>>() {
            @Override
            public void onFailure(Exception ex) {
                VideoScreen.this.hideLoading();
                // The empty message shows only at the root with a size of 1, or inside a folder
                // with size 0. Otherwise it stays hidden and the previous listing stays as it was.
                if ((!VideoScreen.this.folderStack.isEmpty() || VideoScreen.this.adapter.getDirectory().getSize() != 1) && (VideoScreen.this.folderStack.isEmpty() || VideoScreen.this.adapter.getDirectory().getSize() != 0)) {
                    VideoScreen.this.hideNoItems();
                } else {
                    VideoScreen.this.showNoItems();
                }
            }

            @Override
            public void onSuccess(List<VideoItem2> items) {
                VideoScreen.this.hideLoading();
                // The new tree is shown from its root, under the screen's own title.
                VideoScreen.this.folderStack.clear();
                // updateTitle calls getActivity(), which returns null once the fragment is
                // detached, so the title is set only while it is added.
                if (VideoScreen.this.isAdded()) {
                    VideoScreen.this.updateTitle();
                }
                DirectoryNode<VideoItem2> directory = VideoScreen.this.groupByFolder(items);
                // groupByFolder always adds the all-videos entry, so with no videos the root has
                // just that one child, and a size of 1 is treated as empty.
                if (directory.getSize() != 1) {
                    VideoScreen.this.hideNoItems();
                    VideoScreen.this.adapter.setDirectory(directory);
                    return;
                }
                VideoScreen.this.showNoItems();
                // An empty directory replaces the tree so the placeholder entry is not shown under
                // the empty message.
                VideoScreen.this.adapter.setDirectory(DirectoryNode.empty());
            }
        }, MainThreadExecutor.getExecutor());
    }

    private void showLoading() {
        this.loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        this.loadingView.setVisibility(View.GONE);
    }

    private void showNoItems() {
        this.noItemsView.setVisibility(View.VISIBLE);
    }

    private void hideNoItems() {
        this.noItemsView.setVisibility(View.GONE);
    }

    // Builds one directory per folder, preceded by a directory holding all videos
    private DirectoryNode<VideoItem2> groupByFolder(List<VideoItem2> items) {

        Map<String, List<VideoItem2>> folderMap = new HashMap<>();

        for (VideoItem2 item : items) {
            // Videos whose paths yield the same value from extractLastSegment share a directory,
            // and that value becomes its name.
            String key = LastPathSegment.extractLastSegment(item.getUri().getPath());
            if (!folderMap.containsKey(key)) {
                folderMap.put(key, new ArrayList<VideoItem2>());
            }
            folderMap.get(key).add(item);
        }

        List<DirectoryNode<VideoItem2>> directories = new ArrayList<>();
        for (Map.Entry<String, List<VideoItem2>> entry : folderMap.entrySet()) {
            List<VideoItem2> itemList = entry.getValue();
            // Each folder's videos are ordered by lower-cased title.
            Collections.sort(itemList, ITEM_COMPARATOR);

            DirectoryNode.DirectoryNodeBuilder<VideoItem2> directoryNodeBuilder = new DirectoryNode.DirectoryNodeBuilder<>();
            directoryNodeBuilder.setName(entry.getKey());
            directoryNodeBuilder.setItems(itemList);

            directories.add(directoryNodeBuilder.build());
        }

        // Folders are sorted before the all-videos entry is inserted at index 0, so it stays first
        // whatever its name.
        Collections.sort(directories, DIRECTORY_COMPARATOR);

        // A copy is sorted so the order of the list passed in is left alone.
        List<VideoItem2> allItems = new ArrayList<>(items);
        Collections.sort(allItems, ITEM_COMPARATOR);

        DirectoryNode.DirectoryNodeBuilder<VideoItem2> allBuilder = new DirectoryNode.DirectoryNodeBuilder<>();
        allBuilder.setName("[All videos]");
        allBuilder.setItems(allItems);
        directories.add(0, allBuilder.build());

        // The root gets no name and only the directories, with no items of its own.
        DirectoryNode.DirectoryNodeBuilder<VideoItem2> nodeBuilder = new DirectoryNode.DirectoryNodeBuilder<>();
        nodeBuilder.setDirectories(directories);
        return nodeBuilder.build();
    }
}
