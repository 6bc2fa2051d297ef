/*
 * Supplies music rows to DirectoryAdapter. Each row shows the title without its extension, the
 * artist, the raw extension, the formatted duration, and a cover loaded only when the item has
 * one. Release clears the cover because binding sets it only when a cover path is present, and a
 * recycled row would otherwise keep another track's picture.
 */
package com.evtatra.castme.ui.screens.music;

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
import com.evtatra.castme.media.playback.AudioItem2;
import com.evtatra.castme.ui.common.DirectoryAdapter;
import com.vicast.R;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

class ItemsAdapter extends DirectoryAdapter<AudioItem2> {
    ItemsAdapter(DirectoryAdapter.DirectoryListener<AudioItem2> listener) {
        super(listener, true);
    }

    @Override
    protected RecyclerView.ViewHolder createFileViewHolder(ViewGroup parent) {
        return new AudioItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.screen_music_item, parent, false));
    }

    @Override
    protected void releaseFileViewHolder(RecyclerView.ViewHolder vh) {
        final AudioItemViewHolder holder = (AudioItemViewHolder) vh;
        holder.albumImageView.setImageDrawable(null);
    }

    @Override
    protected void bindFileViewHolder(RecyclerView.ViewHolder vh, AudioItem2 item, DirectoryAdapter.DirectoryListener<AudioItem2> listener) {
        final AudioItemViewHolder holder = (AudioItemViewHolder) vh;
        if (item.getAlbumCoverPath2().isPresent()) {
            // Decodes the cover at 200 by 200 pixels and center-crops it into the view.
            final DrawableRequestBuilder<File> requestBuilder = Glide.with(App.getInstance())
                    .load(new File(item.getAlbumCoverPath2().get()));
            requestBuilder.override(200, 200);
            requestBuilder.centerCrop();
            requestBuilder.into(holder.albumImageView);
        }
        holder.itemTitle.setText(FilenameUtils.removeExtension(item.getTitle()));
        holder.itemDescription.setText(item.getArtist());
        // The extension keeps its case, so "song.mp3" shows "mp3".
        holder.itemExtension.setText(FilenameUtils.getExtension(item.getUri().getPath()));
        // The duration is shown even when it is 0.
        holder.itemDuration.setText(TimeFormatter.formatDuration(item.getDuration()));
    }

    static class AudioItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.album_image_view)
        ImageView albumImageView;
        @BindView(R.id.audio_item_extension)
        TextView itemExtension;
        @BindView(R.id.audio_item_name)
        TextView itemTitle;
        @BindView(R.id.audio_item_description)
        TextView itemDescription;
        @BindView(R.id.audio_item_duration)
        TextView itemDuration;

        /**
         * ButterKnife fills the five views at construction.
         */
        AudioItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
