/*
 * Shows the device's image files as a browsable grid of folders inside a fragment that handles the
 * back key. loadItems asks the image repository for every image item and drops camera paths on a
 * worker pool. Then, on the main thread, it builds a two-level tree: the root's first child is
 * "[All images]" and the other children group items by a path key. Opening a folder pushes the
 * shown directory onto folderStack and back pops it, so the stack and the adapter's directory
 * together decide the title and the empty view. Listeners registered in onStart and removed in
 * onStop reload the tree on repository changes and refresh the highlighted item when a cast
 * session stops.
 */
package com.evtatra.castme.ui.screens.image;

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
import com.evtatra.castme.image.ImageRepository;
import com.evtatra.castme.media.playback.ImageItem2;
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

public class ImageScreen extends BackHandlingFragment {
    /**
     * Orders folders by name, ignoring case through toLowerCase, so "alpha" sorts before "Beta".
     */
    private static final Comparator<DirectoryNode<ImageItem2>> folderComparator =
            new Comparator<DirectoryNode<ImageItem2>>() {
                @Override
                public int compare(DirectoryNode<ImageItem2> lhs, DirectoryNode<ImageItem2> rhs) {
                    return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
                }
            };
    /**
     * Orders items by title the same way; it sorts each folder's list and the "[All images]" list.
     */
    private static final Comparator<ImageItem2> itemComparator =
            new Comparator<ImageItem2>() {
                @Override
                public int compare(ImageItem2 lhs, ImageItem2 rhs) {
                    return lhs.getTitle().toLowerCase().compareTo(rhs.getTitle().toLowerCase());
                }
            };
    /**
     * Fires only while registered between onStart and onStop; when a session stops it re-reads the
     * current media so the highlighted row matches it.
     */
    private final CastManager.CastListener castListener = new CastManager.CastListener() {
        @Override
        public void onSessionStopped() {
            adapter.setSelection(castManager.getCurrentMedia());
        }
    };
    /**
     * Any repository change rebuilds the whole tree, which also sends the user back to the root.
     */
    private final ImageRepository.ChangeListener repositoryListener = new ImageRepository.ChangeListener() {
        @Override
        public void onChanged() {
            loadItems();
        }
    };
    /**
     * Directories left behind by opening a subfolder; the top is the parent of what the adapter
     * shows, and an empty stack means the root is shown.
     */
    private final Stack<DirectoryNode<ImageItem2>> folderStack = new Stack<>();
    @BindView(R.id.items_list_view)
    RecyclerView itemsListView;
    @BindView(R.id.no_items_view)
    TextView noItemsView;
    @BindView(R.id.loading_view)
    View loadingView;
    private CastManager castManager;
    private ImageRepository mediaRepository;
    private ItemsAdapter adapter;
    /**
     * Makes onStart load only on the first start; later refreshes come through repositoryListener.
     */
    private boolean firstLoad = true;

    /**
     * Groups items into one folder per key that LastPathSegment.extractLastSegment returns for the
     * item's path. A HashMap gathers them, so the folders are sorted by name afterwards. "[All
     * images]" is inserted at index 0 after that sort, so it stays first whatever the folder names
     * are. Example: keys "b", "A", "b" give root children "[All images]" (3 items), "A" (1), "b"
     * (2). Empty input gives a root holding only "[All images]".
     */
    private DirectoryNode<ImageItem2> buildFolderTree(List<ImageItem2> items) {
        Map<String, List<ImageItem2>> folders = new HashMap<>();
        for (ImageItem2 item : items) {
            String folder = LastPathSegment.extractLastSegment(item.getUri().getPath());
            if (!folders.containsKey(folder)) {
                folders.put(folder, new ArrayList<>());
            }
            folders.get(folder).add(item);
        }
        List<DirectoryNode<ImageItem2>> rootNodeChildren = new ArrayList<>();
        for (Map.Entry<String, List<ImageItem2>> entry : folders.entrySet()) {
            List<ImageItem2> folderItems = entry.getValue();
            Collections.sort(folderItems, itemComparator);
            DirectoryNode.DirectoryNodeBuilder<ImageItem2> folderBuilder = new DirectoryNode.DirectoryNodeBuilder<>();
            folderBuilder.setName(entry.getKey());
            folderBuilder.setItems(folderItems);
            rootNodeChildren.add(folderBuilder.build());
        }
        Collections.sort(rootNodeChildren, folderComparator);
        // Copies the list so the caller's list keeps its order while the full list is sorted.
        List<ImageItem2> allItems = new ArrayList<>(items);
        Collections.sort(allItems, itemComparator);
        DirectoryNode.DirectoryNodeBuilder<ImageItem2> allBuilder = new DirectoryNode.DirectoryNodeBuilder<>();
        allBuilder.setName("[All images]");
        allBuilder.setItems(allItems);
        DirectoryNode<ImageItem2> allFolder = allBuilder.build();
        rootNodeChildren.add(0, allFolder);
        // The root gets no name; updateTitle shows the screen label instead while the stack is
        // empty.
        DirectoryNode.DirectoryNodeBuilder<ImageItem2> rootBuilder = new DirectoryNode.DirectoryNodeBuilder<>();
        rootBuilder.setDirectories(rootNodeChildren);
        return rootBuilder.build();
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void hideNoItems() {
        noItemsView.setVisibility(View.GONE);
    }

    /**
     * Clears the empty-state text and shows the spinner before the asynchronous request; the
     * callback settles both again.
     */
    private void loadItems() {
        hideNoItems();
        showLoading();
        // The filter runs on ThreadPools' fixed pool so the path scan stays off the main thread;
        // the callback then runs on the main-thread executor because it touches views and the
        // adapter.
        mediaRepository.getImageItems()
                .thenApply(new ThrowingFunction<List<ImageItem2>, List<ImageItem2>>() {
                    @Override
                    public List<ImageItem2> onSuccess(final List<ImageItem2> items) {
                        // Camera photos are left out of the list
                        final List<ImageItem2> nonCameraItems = new ArrayList<>();
                        for (ImageItem2 item : items) {
                            // Any path containing "DCIM" anywhere is dropped, such as a file under
                            // a DCIM/Camera directory; the match is case-sensitive.
                            if (!item.getUri().getPath().contains("DCIM")) {
                                nonCameraItems.add(item);
                            }
                        }
                        return nonCameraItems;
                    }
                }, ThreadPools.getFixedPool())
                .thenOn(new Callback<List<ImageItem2>>() {
                    @Override
                    public void onSuccess(List<ImageItem2> imageItems) {
                        hideLoading();
                        // The new tree is shown from its root, under the screen's own title.
                        folderStack.clear();
                        // updateTitle calls getActivity(), which needs the fragment to still be
                        // attached when the result arrives.
                        if (isAdded()) {
                            updateTitle();
                        }
                        DirectoryNode<ImageItem2> rootNode = buildFolderTree(imageItems);
                        // Only the "[All images]" folder means there is nothing to show
                        if (rootNode.getSize() == 1) {
                            showNoItems();
                            // An empty node replaces the root so the grid shows nothing, not a
                            // lone "[All images]" entry.
                            adapter.setDirectory(DirectoryNode.<ImageItem2>empty());
                        } else {
                            hideNoItems();
                            adapter.setDirectory(rootNode);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        hideLoading();
                        // The stack is not cleared on failure, so the current view stays. At the
                        // root, a size of 1 is the lone "[All images]" folder; inside a folder, a
                        // size of 0 is an empty folder. Either case shows the empty-state text.
                        if ((folderStack.isEmpty() && adapter.getDirectory().getSize() == 1) ||
                                (!folderStack.isEmpty() && adapter.getDirectory().getSize() == 0)) {
                            showNoItems();
                        } else {
                            hideNoItems();
                        }
                    }
                }, MainThreadExecutor.getExecutor());
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showNoItems() {
        noItemsView.setVisibility(View.VISIBLE);
    }

    /**
     * At the root the screen label is the title; inside a folder it is that folder's name, such as
     * "[All images]".
     */
    private void updateTitle() {
        if (folderStack.isEmpty()) {
            getActivity().setTitle(R.string.label_images);
        } else {
            getActivity().setTitle(adapter.getDirectory().getName());
        }
    }

    /**
     * Steps up one level and returns true, or returns false at the root, leaving the back press to
     * the caller.
     */
    @Override
    public boolean onBackPressed() {
        if (!folderStack.isEmpty()) {
            adapter.setDirectory(folderStack.pop());
            updateTitle();
            return true;
        }
        return false;
    }

    /**
     * Fetches the app-wide cast manager and image repository once; onStart and loadItems rely on
     * both being set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        castManager = App.getCastManager();
        mediaRepository = App.getImageRepository();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.screen_image, container, false);
        // Fills the @BindView fields; every later line in this method uses itemsListView.
        ButterKnife.bind(this, rootView);

        // Vertical grid whose column count comes from a resource, so it can differ by screen
        // configuration.
        itemsListView.setLayoutManager(new GridLayoutManager(getContext(),
                getResources().getInteger(R.integer.grid_column_count),
                GridLayoutManager.VERTICAL, false));
        itemsListView.addItemDecoration(new DividerItemDecoration(getContext()));
        // onDirectoryClick pushes the current directory before switching; pushing after
        // setDirectory would store the new folder, and back would not return to the parent.
        adapter = new ItemsAdapter(new DirectoryAdapter.DirectoryListener<ImageItem2>() {
            @Override
            public void onDirectoryClick(DirectoryNode<ImageItem2> directory) {
                folderStack.add(adapter.getDirectory());
                adapter.setDirectory(directory);
                updateTitle();
            }

            // Hands the item to the host activity for playback; the host must be a MainActivity or
            // the cast fails.
            @Override
            public void onItemClick(ImageItem2 item) {
                ((MainActivity) getActivity()).playMedia(item);
            }
        });
        itemsListView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set before any load, so a restarted screen shows the label for the folder
        // it is already in.
        updateTitle();
        castManager.addListener(castListener);
        mediaRepository.addChangeListener(repositoryListener);
        if (firstLoad) {
            firstLoad = false;
            loadItems();
        }
        // Refreshes the highlight on each start, since cast changes made while stopped are not
        // heard.
        adapter.setSelection(castManager.getCurrentMedia());
    }

    @Override
    public void onStop() {
        // Unregisters both listeners added in onStart, so nothing reloads or reselects while the
        // fragment is stopped.
        super.onStop();
        castManager.removeListener(castListener);
        mediaRepository.removeChangeListener(repositoryListener);
    }
}
