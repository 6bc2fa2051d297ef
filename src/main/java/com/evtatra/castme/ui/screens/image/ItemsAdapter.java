/*
 * Supplies the image grid's item rows to the shared DirectoryAdapter, which calls these hooks to
 * create, bind and release file rows. Binding shows the title without its extension, loads a
 * center-cropped thumbnail from the item's file path behind a placeholder icon, and builds a
 * details line.
 */
package com.evtatra.castme.ui.screens.image;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtatra.castme.App;
import com.evtatra.castme.utils.files.TimeFormatter;
import com.evtatra.castme.media.playback.ImageItem2;
import com.evtatra.castme.ui.common.DirectoryAdapter;
import com.vicast.R;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

class ItemsAdapter extends DirectoryAdapter<ImageItem2> {
    ItemsAdapter(DirectoryAdapter.DirectoryListener<ImageItem2> listener) {
        super(listener, true);
    }

    @Override
    protected RecyclerView.ViewHolder createFileViewHolder(ViewGroup parent) {
        // Inflated unattached; RecyclerView adds the row itself.
        return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.screen_image_item, parent, false));
    }

    @Override
    protected void releaseFileViewHolder(RecyclerView.ViewHolder vh) {
        // Item rows hold nothing to release.
    }

    @Override
    protected void bindFileViewHolder(RecyclerView.ViewHolder vh, final ImageItem2 item, final DirectoryAdapter.DirectoryListener<ImageItem2> listener) {
        final ItemViewHolder holder = (ItemViewHolder) vh;
        holder.nameView.setText(FilenameUtils.removeExtension(item.getTitle()));
        // Loads through Glide tied to the application instance, straight from the file path; the
        // placeholder shows until the image arrives.
        DrawableRequestBuilder<File> requestBuilder = Glide.with(App.getInstance())
                .load(new File(item.getUri().getPath()));
        requestBuilder.placeholder(R.drawable.ic_image_24dp);
        requestBuilder.centerCrop();
        requestBuilder.into(holder.iconView);
        // The details line is an optional duration with a trailing space, then the upper-cased
        // extension. "clip.mp4" with a duration gives "<duration> MP4", "beach.jpg" with duration
        // 0 gives "JPG", and a file with neither gives an empty line.
        String details = "";
        if (item.getDuration() > 0) {
            details += TimeFormatter.formatDuration(item.getDuration()) + " ";
        }
        final String extension = FilenameUtils.getExtension(item.getUri().getPath()).toUpperCase();
        if (!extension.isEmpty()) {
            details += extension;
        }
        holder.detailsView.setText(details);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.icon_view)
        ImageView iconView;
        @BindView(R.id.name_view)
        TextView nameView;
        @BindView(R.id.details_view)
        TextView detailsView;

        /**
         * ButterKnife fills the three views at construction, so bindFileViewHolder can use them
         * directly.
         */
        ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
