/*
 * Lets the user walk the device's file system and pick media to play. currentDirectory is the
 * shared state: onStart sets it on the first start, a directory click descends into a child, and a
 * back press climbs to a readable parent. After each move, refreshList rescans the folder into a
 * sorted DirectoryNode for ItemsAdapter and updateTitle rebuilds the path shown as the activity
 * title. A file click wraps the file as a video, audio or image item and hands it to MainActivity
 * to play.
 */
package com.evtatra.castme.ui.screens.browse;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtatra.castme.media.playback.AudioItem2;
import com.evtatra.castme.media.playback.ImageItem2;
import com.evtatra.castme.media.playback.MediaItem;
import com.evtatra.castme.media.playback.VideoItem2;
import com.evtatra.castme.pages.MainActivity;
import com.evtatra.castme.ui.common.BackHandlingFragment;
import com.evtatra.castme.ui.common.DirectoryAdapter;
import com.evtatra.castme.ui.common.DirectoryNode;
import com.evtatra.castme.ui.common.DividerItemDecoration;
import com.evtatra.castme.util.MediaTypes;
import com.vicast.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BrowseScreen extends BackHandlingFragment {

    /**
     * Compares lower-cased names so case does not split the order, e.g. "beta" sorts after
     * "Alpha".
     */
    private static final Comparator<DirectoryNode<FileItem>> DIRECTORY_COMPARATOR
            = new Comparator<DirectoryNode<FileItem>>() {

        @Override
        public int compare(DirectoryNode<FileItem> a, DirectoryNode<FileItem> b) {
            return a.getName().toLowerCase().compareTo(b.getName().toLowerCase());
        }
    };
    /**
     * Orders items by title, ignoring case in the same way as directories.
     */
    private static final Comparator<FileItem> FILE_COMPARATOR = new Comparator<FileItem>() {

        @Override
        public int compare(FileItem a, FileItem b) {
            return a.getTitle().toLowerCase().compareTo(b.getTitle().toLowerCase());
        }
    };

    @BindView(R.id.items_list_view)
    RecyclerView itemsListView;

    @BindView(R.id.no_items_view)
    View noItemsView;

    private ItemsAdapter adapter;
    private File currentDirectory;
    /**
     * The starting folder is chosen only once, so a returning view keeps the folder the user was
     * in.
     */
    private boolean firstStart = true;

    /**
     * Scans one level only: each subdirectory becomes a name-only node with no children, and files
     * are kept only if MediaTypes reports video, audio or image. When listFiles returns null (for
     * example, an unreadable folder), the result is an empty node.
     */
    private static DirectoryNode<FileItem> loadDirectory(File directory) {
        List<File> files = directory.listFiles() != null ?
                Arrays.asList(directory.listFiles()) : new ArrayList<File>();
        final List<DirectoryNode<FileItem>> directories = new ArrayList<>();
        final List<FileItem> fileItems = new ArrayList<>();

        for (File file : files) {
            if (file.isDirectory()) {
                DirectoryNode.DirectoryNodeBuilder<FileItem> builder =
                        new DirectoryNode.DirectoryNodeBuilder<>();
                builder.setName(file.getName());
                directories.add(builder.build());
            }
            else if (MediaTypes.isVideo(file) || MediaTypes.isAudio(file) || MediaTypes.isImage(file)) {
                fileItems.add(new FileItem(file));
            }
        }

        // Directories and items are sorted apart because the adapter shows every directory before
        // any item.
        Collections.sort(directories, DIRECTORY_COMPARATOR);
        Collections.sort(fileItems, FILE_COMPARATOR);

        DirectoryNode.DirectoryNodeBuilder<FileItem> builder =
                new DirectoryNode.DirectoryNodeBuilder<>();
        builder.setDirectories(directories);
        builder.setItems(fileItems);

        return builder.build();
    }

    /**
     * True only if the parent exists, differs from the current folder and can be read; at the file
     * system root getParentFile is null, so this returns false.
     */
    private boolean hasParentDirectory() {
        File parentDirectory = currentDirectory.getParentFile();
        return parentDirectory != null
                && !parentDirectory.equals(currentDirectory)
                && parentDirectory.canRead();
    }

    private void refreshList() {
        DirectoryNode<FileItem> directory = loadDirectory(currentDirectory);

        // Shows the empty-state view for a folder with nothing listable; INVISIBLE keeps its
        // layout space.
        if (directory.getSize() == 0) {
            noItemsView.setVisibility(View.VISIBLE);
        } else {
            noItemsView.setVisibility(View.INVISIBLE);
        }

        adapter.setDirectory(loadDirectory(currentDirectory));
    }

    /**
     * Collects names upward from the current folder while each parent is readable, then joins them
     * root-first with a slash before each. E.g. from /x/y/z with /x unreadable, the names are [z,
     * y] and the title is "/y/z".
     */
    private void updateTitle() {
        List<String> directoryNames = new ArrayList<>();
        File directory = currentDirectory;

        directoryNames.add(directory.getName());

        while (directory.getParentFile() != null
                && !directory.getParentFile().equals(directory)
                && directory.getParentFile().canRead()) {
            directory = directory.getParentFile();
            directoryNames.add(directory.getName());
        }

        StringBuilder titleBuilder = new StringBuilder("");

        for (int i = directoryNames.size() - 1; i >= 0; i--) {
            titleBuilder.append("/");
            titleBuilder.append(directoryNames.get(i));
        }

        getActivity().setTitle(titleBuilder.toString());
    }

    /**
     * Moves up one level and returns true when a readable parent exists; otherwise returns false
     * so the press is not consumed here.
     */
    @Override
    public boolean onBackPressed() {
        if (hasParentDirectory()) {
            currentDirectory = currentDirectory.getParentFile();

            refreshList();
            updateTitle();

            return true;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_browse, container, false);
        ButterKnife.bind(this, view);

        // Column count comes from a resource, so it can differ by device configuration.
        itemsListView.setLayoutManager(new GridLayoutManager(
                getContext(),
                getResources().getInteger(R.integer.grid_column_count),
                GridLayoutManager.VERTICAL,
                false
        ));

        itemsListView.addItemDecoration(new DividerItemDecoration(getContext()));

        adapter = new ItemsAdapter(new DirectoryAdapter.DirectoryListener<FileItem>() {
            @Override
            public void onDirectoryClick(DirectoryNode<FileItem> directory) {
                // Nodes carry only a name, so the child path is rebuilt from the current folder
                // and that name.
                currentDirectory = new File(currentDirectory, directory.getName());

                refreshList();
                updateTitle();
            }

            @Override
            public void onItemClick(FileItem item) {
                MediaItem mediaItem;

                // Checked as video, then audio; loadDirectory admits only these three kinds, so
                // the remaining case is treated as an image.
                if (MediaTypes.isVideo(item.getFile())) {
                    mediaItem = VideoItem2.fromFile(item.getFile());
                } else if (MediaTypes.isAudio(item.getFile())) {
                    mediaItem = AudioItem2.fromFile(item.getFile());
                } else {
                    mediaItem = ImageItem2.fromFile(item.getFile());
                }

                ((MainActivity) getActivity()).playMedia(mediaItem);
            }
        });

        itemsListView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        getActivity().setTitle(R.string.label_browse_device);

        if (firstStart) {
            firstStart = false;

            // Starts in the public downloads folder, or the data directory if that folder does not
            // exist.
            currentDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if(!currentDirectory.exists()){
                currentDirectory = Environment.getDataDirectory();
            }

            // The path title is built only on the first start; on later starts the browse label
            // set above stays until the next navigation.
            updateTitle();
        }
        // A recreated view has a new, empty adapter, so the list is filled on every start.
        refreshList();
    }
}
