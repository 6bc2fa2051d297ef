/*
 * Shows audio items as a browsable tree inside a fragment that handles the back key. Each load
 * asks the audio repository for all tracks and, on the main thread, builds a root with three fixed
 * folders followed by one folder per path key. The fixed folders are "[All tracks]", "[Artists]"
 * and "[Albums]", and the last two hold one subfolder per name. Opening a folder pushes the shown
 * directory onto folderStack, back pops it, and the stack decides the title. Loading happens on
 * every onStart and on each repository change while started; when a cast session stops, the
 * highlighted track is refreshed.
 */
package com.evtatra.castme.ui.screens.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtatra.castme.App;
import com.evtatra.castme.cast.CastManager;
import com.evtatra.castme.utils.files.LastPathSegment;
import com.evtatra.castme.audio.AudioRepository;
import com.evtatra.castme.media.playback.AudioItem2;
import com.evtatra.castme.pages.MainActivity;
import com.evtatra.castme.ui.common.BackHandlingFragment;
import com.evtatra.castme.ui.common.DirectoryAdapter;
import com.evtatra.castme.ui.common.DirectoryNode;
import com.evtatra.castme.ui.common.DividerItemDecoration;
import com.evtatra.castme.util.MainThreadExecutor;
import com.vicast.R;

import app.promise.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class MusicScreen extends BackHandlingFragment {
    /**
     * Case-insensitive name order for folders, so "alpha" sorts before "Beta".
     */
    private static final Comparator<DirectoryNode<AudioItem2>> folderComparator =
            new Comparator<DirectoryNode<AudioItem2>>() {
                @Override
                public int compare(DirectoryNode<AudioItem2> lhs, DirectoryNode<AudioItem2> rhs) {
                    return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
                }
            };
    /**
     * Case-insensitive title order for tracks inside each folder and in "[All tracks]".
     */
    private static final Comparator<AudioItem2> itemComparator =
            new Comparator<AudioItem2>() {
                @Override
                public int compare(AudioItem2 lhs, AudioItem2 rhs) {
                    return lhs.getTitle().toLowerCase().compareTo(rhs.getTitle().toLowerCase());
                }
            };
    /**
     * Fires only while registered between onStart and onStop and re-reads the current media to
     * move the highlight.
     */
    private final CastManager.CastListener castListener = new CastManager.CastListener() {
        @Override
        public void onSessionStopped() {
            adapter.setSelection(castManager.getCurrentMedia());
        }
    };
    /**
     * Any repository change reloads and rebuilds the tree, which resets navigation to the root.
     */
    private final AudioRepository.ChangeListener repositoryListener = new AudioRepository.ChangeListener() {
        @Override
        public void onChanged() {
            loadItems();
        }
    };
    /**
     * Directories left by opening a subfolder; the top is the parent of the shown directory, and
     * an empty stack means the root is shown. Through "[Artists]" or "[Albums]" the stack can hold
     * two entries.
     */
    private final Stack<DirectoryNode<AudioItem2>> folderStack = new Stack<>();
    @BindView(R.id.items_list_view)
    RecyclerView itemsListView;
    @BindView(R.id.no_items_view)
    TextView noItemsView;
    @BindView(R.id.loading_view)
    ProgressBar loadingView;
    private CastManager castManager;
    private AudioRepository mediaRepository;
    private ItemsAdapter adapter;

    /**
     * The three fixed folders are always added first and in this order, ahead of the sorted path
     * folders; with no tracks the root has exactly those three children, which loadItems checks
     * for.
     */
    private DirectoryNode<AudioItem2> buildRootNode(List<AudioItem2> items) {
        final List<DirectoryNode<AudioItem2>> rootNodeChildren = new ArrayList<>();
        rootNodeChildren.add(buildAllTracksFolder(items));
        rootNodeChildren.add(buildArtistsFolder(items));
        rootNodeChildren.add(buildAlbumsFolder(items));
        rootNodeChildren.addAll(buildFolderNodes(items));
        DirectoryNode.DirectoryNodeBuilder<AudioItem2> rootBuilder = new DirectoryNode.DirectoryNodeBuilder<>();
        rootBuilder.setDirectories(rootNodeChildren);
        return rootBuilder.build();
    }

    /**
     * One subfolder per album name, each holding its tracks in title order.
     */
    private DirectoryNode<AudioItem2> buildAlbumsFolder(List<AudioItem2> items) {
        List<DirectoryNode<AudioItem2>> albumNodes = groupTracks(items, new Transformer<AudioItem2, String>() {
            @Override
            public String apply(AudioItem2 input) {
                return input.getAlbum();
            }
        });
        Collections.sort(albumNodes, folderComparator);
        DirectoryNode.DirectoryNodeBuilder<AudioItem2> builder = new DirectoryNode.DirectoryNodeBuilder<>();
        builder.setName("[Albums]");
        builder.setDirectories(albumNodes);
        return builder.build();
    }

    private DirectoryNode<AudioItem2> buildAllTracksFolder(List<AudioItem2> items) {
        // Copies the list so sorting leaves the caller's order alone.
        List<AudioItem2> allItems = new ArrayList<>(items);
        Collections.sort(allItems, itemComparator);
        DirectoryNode.DirectoryNodeBuilder<AudioItem2> builder = new DirectoryNode.DirectoryNodeBuilder<>();
        builder.setName("[All tracks]");
        builder.setItems(allItems);
        return builder.build();
    }

    /**
     * The same grouping as the albums folder, keyed by artist.
     */
    private DirectoryNode<AudioItem2> buildArtistsFolder(List<AudioItem2> items) {
        List<DirectoryNode<AudioItem2>> artistNodes = groupTracks(items, new Transformer<AudioItem2, String>() {
            @Override
            public String apply(AudioItem2 input) {
                return input.getArtist();
            }
        });
        Collections.sort(artistNodes, folderComparator);
        DirectoryNode.DirectoryNodeBuilder<AudioItem2> builder = new DirectoryNode.DirectoryNodeBuilder<>();
        builder.setName("[Artists]");
        builder.setDirectories(artistNodes);
        return builder.build();
    }

    /**
     * Buckets items by the projected key in a HashMap and sorts each bucket in place by title.
     * Each bucket becomes a folder named by its key, and the folders are sorted by name since the
     * map has no order. Example: keys "b", "A", "b" give folders "A" (1 track) then "b" (2
     * tracks). Empty input gives an empty list.
     */
    private List<DirectoryNode<AudioItem2>> groupTracks(List<AudioItem2> items, Transformer<AudioItem2, String> projection) {
        final Map<String, List<AudioItem2>> itemsMap = new HashMap<>();
        for (AudioItem2 item : items) {
            String key = projection.apply(item);
            if (!itemsMap.containsKey(key)) {
                itemsMap.put(key, new ArrayList<AudioItem2>());
            }
            itemsMap.get(key).add(item);
        }
        final List<DirectoryNode<AudioItem2>> nodes = new ArrayList<>();
        for (Map.Entry<String, List<AudioItem2>> entry : itemsMap.entrySet()) {
            Collections.sort(entry.getValue(), itemComparator);
            DirectoryNode.DirectoryNodeBuilder<AudioItem2> builder = new DirectoryNode.DirectoryNodeBuilder<>();
            builder.setName(entry.getKey());
            builder.setItems(entry.getValue());
            DirectoryNode<AudioItem2> folder = builder.build();
            nodes.add(folder);
        }
        Collections.sort(nodes, folderComparator);
        return nodes;
    }

    /**
     * Path folders are keyed by LastPathSegment.extractLastSegment on each track's path.
     */
    private List<DirectoryNode<AudioItem2>> buildFolderNodes(List<AudioItem2> items) {
        return groupTracks(items, new Transformer<AudioItem2, String>() {
            @Override
            public String apply(AudioItem2 input) {
                return LastPathSegment.extractLastSegment(input.getUri().getPath());
            }
        });
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void hideNoItems() {
        noItemsView.setVisibility(View.GONE);
    }

    /**
     * Hides the empty text and shows the spinner, then handles the repository result on the
     * main-thread executor because the callback changes views and the adapter.
     */
    private void loadItems() {
        hideNoItems();
        showLoading();
        mediaRepository.getAudioItems()
                .thenOn(new Callback<List<AudioItem2>>() {
                    @Override
                    public void onSuccess(List<AudioItem2> audioItems) {
                        hideLoading();
                        // The new tree is shown from its root, under the screen's own title.
                        folderStack.clear();
                        // updateTitle calls getActivity(), so it runs only while the fragment is
                        // attached.
                        if (isAdded()) {
                            updateTitle();
                        }
                        DirectoryNode<AudioItem2> rootNode = buildRootNode(audioItems);
                        // Only the three fixed folders means there is nothing to show
                        if (rootNode.getSize() == 3) {
                            showNoItems();
                            // Shows an empty node instead of three empty fixed folders.
                            adapter.setDirectory(DirectoryNode.<AudioItem2>empty());
                        } else {
                            hideNoItems();
                            adapter.setDirectory(rootNode);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        hideLoading();
                        // Keeps the current view on failure. At the root, a size of 3 means only
                        // the fixed folders; inside a folder, 0 means it is empty. Either case
                        // shows the empty text.
                        if ((folderStack.isEmpty() && adapter.getDirectory().getSize() == 3) ||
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
     * Screen label at the root, otherwise the open folder's name, such as "[Artists]".
     */
    private void updateTitle() {
        if (folderStack.isEmpty()) {
            getActivity().setTitle(R.string.label_music);
        } else {
            getActivity().setTitle(adapter.getDirectory().getName());
        }
    }

    /**
     * Steps up one level and returns true, or returns false at the root so the press goes to the
     * caller.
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
     * Gets the app-wide cast manager and audio repository before any view or load uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        castManager = App.getCastManager();
        mediaRepository = App.getAudioRepository();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.screen_music, container, false);
        // Fills the bound fields; the grid setup below needs itemsListView.
        ButterKnife.bind(this, rootView);

        itemsListView.setLayoutManager(new GridLayoutManager(
                getContext(),
                getResources().getInteger(R.integer.grid_column_count),
                GridLayoutManager.VERTICAL, false));
        itemsListView.addItemDecoration(new DividerItemDecoration(getContext()));
        // Pushing the current directory before switching is what lets back return to the parent.
        adapter = new ItemsAdapter(new DirectoryAdapter.DirectoryListener<AudioItem2>() {
            @Override
            public void onDirectoryClick(DirectoryNode<AudioItem2> directory) {
                folderStack.add(adapter.getDirectory());
                adapter.setDirectory(directory);
                updateTitle();
            }

            // Playback goes through the host activity, which must be a MainActivity.
            @Override
            public void onItemClick(AudioItem2 item) {
                ((MainActivity) getActivity()).playMedia(item);
            }
        });
        itemsListView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateTitle();
        castManager.addListener(castListener);
        mediaRepository.addChangeListener(repositoryListener);
        // Refreshes the highlight on each start, since cast changes made while stopped go unheard.
        adapter.setSelection(castManager.getCurrentMedia());
        // Reloads on every start, so returning to the screen resets navigation to the root once
        // the result arrives.
        loadItems();
    }

    @Override
    public void onStop() {
        // Removes the listeners added in onStart.
        super.onStop();
        castManager.removeListener(castListener);
        mediaRepository.removeChangeListener(repositoryListener);
    }

    /**
     * Maps a track to the key it is grouped by.
     */
    private interface Transformer<A, R> {
        R apply(A input);
    }
}
