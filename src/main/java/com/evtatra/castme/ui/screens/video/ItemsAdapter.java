/*
 * Video list adapter built on DirectoryAdapter, which supplies the directory handling and calls
 * these hooks for file rows. Each row shows the title without its extension, an image loaded
 * through Glide, and a details line. The image comes from the thumbnail when one exists, otherwise
 * from the video file. The details line is the formatted duration plus the upper-cased file
 * extension.
 */
package com.evtatra.castme.ui.screens.video;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtatra.castme.App;
import com.evtatra.castme.common.Optional;
import com.evtatra.castme.utils.files.TimeFormatter;
import com.evtatra.castme.media.playback.VideoItem2;
import com.evtatra.castme.ui.common.DirectoryAdapter;
import com.vicast.R;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

class ItemsAdapter extends DirectoryAdapter<VideoItem2> {
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.details_view)
        TextView detailsView;
        @BindView(R.id.icon_view)
        ImageView iconView;
        @BindView(R.id.name_view)
        TextView nameView;

        ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    ItemsAdapter(DirectoryAdapter.DirectoryListener<VideoItem2> listener) {
        super(listener, true);
    }

    @Override
    protected RecyclerView.ViewHolder createFileViewHolder(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself; the
        // parent is still passed so layout params resolve.
        View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.screen_video_item, parent, false);
        return new ItemViewHolder(itemLayout);
    }

    @Override
    protected void releaseFileViewHolder(RecyclerView.ViewHolder holder) {
        // Item rows hold nothing to release.
    }

    @Override
    protected void bindFileViewHolder(RecyclerView.ViewHolder holder, VideoItem2 item, DirectoryAdapter.DirectoryListener<VideoItem2> listener) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        // Only the last extension is removed, e.g. "holiday.mp4" becomes "holiday" and "a.b.mkv"
        // becomes "a.b".
        itemHolder.nameView.setText(FilenameUtils.removeExtension(item.getTitle()));
        Optional<Uri> optional = item.getThumbnailUri();
        // Prefer the thumbnail, fall back to the video file itself
        if (optional.isPresent()) {
            DrawableRequestBuilder<File> request = Glide.with(App.getInstance()).load(new File(optional.get().getPath()));
            // The movie icon stays in place until Glide finishes loading, and centerCrop fills the
            // square icon view.
            request.placeholder(R.drawable.ic_local_movies_24dp);
            request.centerCrop();
            request.into(itemHolder.iconView);
        } else {
            DrawableRequestBuilder<File> request = Glide.with(App.getInstance()).load(new File(item.getUri().getPath()));
            request.placeholder(R.drawable.ic_local_movies_24dp);
            request.centerCrop();
            request.into(itemHolder.iconView);
        }

        // Built in two optional parts, e.g. duration 90s and path "/v/clip.mkv" give the formatted
        // duration, a space, then "MKV". Zero duration and no extension give an empty line.
        String fullDetails = "";

        // A duration of zero or less counts as unknown, so no duration text or separator is added.
        if (item.getDuration() > 0) {
            String duration = TimeFormatter.formatDuration(item.getDuration());
            fullDetails += duration + " ";
        }

        // The extension comes from the URI path rather than the title, so a retitled file still
        // shows its real format.
        String format = FilenameUtils.getExtension(item.getUri().getPath()).toUpperCase();
        if (!format.isEmpty()) {
            fullDetails += format;
        }

        itemHolder.detailsView.setText(fullDetails);
    }
}
