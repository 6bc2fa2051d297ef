/*
 * Shows one DirectoryNode level in a RecyclerView: all subdirectory rows first, then media item
 * rows, with each position mapped into the node's two lists by the directory count. Directory rows
 * are built and bound here, while item rows are created, bound and released through the subclass
 * hooks at the end. Row clicks go to the listener, and the item whose URI matches the current
 * selection is drawn selected. Replacing the directory or the selection rebinds every row.
 */
package com.evtatra.castme.ui.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtatra.castme.common.Optional;
import com.evtatra.castme.common.Preconditions;
import com.evtatra.castme.media.playback.MediaItem;
import com.vicast.R;

public abstract class DirectoryAdapter<T extends MediaItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static class DirectoryViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.name_view)
        TextView nameView;

        DirectoryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface DirectoryListener<T> {

        void onDirectoryClick(DirectoryNode<T> directory);
        void onItemClick(T item);
    }

    private final DirectoryListener<T> listener;
    /**
     * Starts empty so getItemCount is 0 and binding never runs before the first setDirectory.
     */
    private DirectoryNode<T> directory = DirectoryNode.empty();
    private final boolean showCount;
    /**
     * Matched by URI, not by identity, so an equal item from a fresh directory load still shows as
     * selected.
     */
    private Optional<MediaItem> selection = Optional.absent();

    public DirectoryAdapter(DirectoryListener<T> listener, boolean showCount) {
        Preconditions.checkNotNull(listener);

        this.listener = listener;
        this.showCount = showCount;
    }

    public DirectoryNode<T> getDirectory() {
        return directory;
    }

    @Override
    public int getItemCount() {
        // Directories plus items, e.g. 2 directories and 3 items give 5 rows: positions 0–1 are
        // directories and 2–4 are items.
        return directory.getSize();
    }

    @Override
    public int getItemViewType(int position) {
        // Directories come first (type 0), followed by file items (type 1)
        return position < directory.getDirectoryCount() ? 0 : 1;
    }

    public void setSelection(Optional<MediaItem> selection) {
        this.selection = selection;
        // Any row's selected state may change, so all rows are rebound.
        notifyDataSetChanged();
    }

    public void setDirectory(DirectoryNode<T> directory) {
        this.directory = directory;
        // The whole list may differ, so every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 0) {
            // Directories occupy the positions below the directory count, so the position indexes
            // them directly.
            final DirectoryNode<T> node = directory.getDirectories().get(position);
            DirectoryViewHolder directoryHolder = (DirectoryViewHolder) holder;

            // Set on every bind because holders are reused for different nodes; the final node
            // captured here is the one this row now shows.
            directoryHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDirectoryClick(node);
                }
            });

            String nameValue = node.getName();

            if (showCount) {
                // Appends the node's total size, e.g. a folder with 2 subfolders and 10 items
                // shows "Music (12)".
                nameValue += " (" + String.valueOf(node.getSize()) + ")";
            }

            directoryHolder.nameView.setText(nameValue);
        } else {
            // Items start after the directories, so with 2 directories position 4 reads items
            // index 2.
            final T item = directory.getItems().get(position - directory.getDirectoryCount());

            // Set on every bind, true or false, so a recycled row does not keep a previous item's
            // selected state.
            holder.itemView.setSelected(
                    selection.isPresent() && selection.get().getUri().equals(item.getUri())
            );

            bindFileViewHolder(holder, item, listener);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.directory_item, parent, false);
            return new DirectoryViewHolder(view);
        }
        else {
            return createFileViewHolder(parent);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only file rows come from the subclass, so only they are handed back for release.
        if (holder.getItemViewType() == 1) {
            releaseFileViewHolder(holder);
        }
    }

    protected abstract void bindFileViewHolder(RecyclerView.ViewHolder holder, T item,
                                               DirectoryListener<T> listener);

    protected abstract RecyclerView.ViewHolder createFileViewHolder(ViewGroup parent);

    protected abstract void releaseFileViewHolder(RecyclerView.ViewHolder holder);
}
