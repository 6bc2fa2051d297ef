/*
 * Supplies DirectoryAdapter's file-row hooks for the browse screen. Each row inflates
 * screen_browse_item, shows the item's title, and loads a centre-cropped image of the file through
 * Glide, with a generic file icon shown until it loads. Directory rows show no item count.
 */
package com.evtatra.castme.ui.screens.browse;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtatra.castme.App;
import com.evtatra.castme.ui.common.DirectoryAdapter;
import com.vicast.R;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.io.File;

public class ItemsAdapter extends DirectoryAdapter<FileItem> {

    class ItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.icon_view)
        ImageView iconView;

        @BindView(R.id.name_view)
        TextView nameView;

        ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public ItemsAdapter(DirectoryListener<FileItem> listener) {
        // False turns off the "(n)" count suffix on directory rows.
        super(listener, false);
    }

    @Override
    protected RecyclerView.ViewHolder createFileViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.screen_browse_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    protected void releaseFileViewHolder(RecyclerView.ViewHolder holder) {
        // Item rows hold nothing to release.
    }

    @Override
    protected void bindFileViewHolder(RecyclerView.ViewHolder holder, FileItem item, DirectoryListener<FileItem> listener) {
        // Only type-1 rows reach this hook, and those holders always come from
        // createFileViewHolder.
        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        // Uses the application context, so the request follows the app's lifecycle rather than the
        // fragment's.
        DrawableRequestBuilder<File> requestBuilder = Glide.with(App.getInstance()).load(item.getFile());

        requestBuilder.placeholder(R.drawable.ic_file_24dp);
        requestBuilder.centerCrop();
        // into() comes last because it starts the load with the placeholder and crop already set
        // on the request.
        requestBuilder.into(itemHolder.iconView);

        itemHolder.nameView.setText(item.getTitle());
    }
}
