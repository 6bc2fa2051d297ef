/*
 * Sets a music row holder's five views (cover image, extension, title, description and duration)
 * by looking up each id in the row. The typed lookups fail naming the field when a view is absent,
 * and unbind leaves the fields set.
 */
package com.evtatra.castme.ui.screens.music;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vicast.R;

public class ItemsAdapter$AudioItemViewHolder_ViewBinding implements Unbinder {
    public ItemsAdapter$AudioItemViewHolder_ViewBinding(ItemsAdapter.AudioItemViewHolder target, View source) {
        target.albumImageView = Utils.findRequiredViewAsType(source, R.id.album_image_view, "field 'albumImageView'", ImageView.class);
        target.itemExtension = Utils.findRequiredViewAsType(source, R.id.audio_item_extension, "field 'itemExtension'", TextView.class);
        target.itemTitle = Utils.findRequiredViewAsType(source, R.id.audio_item_name, "field 'itemTitle'", TextView.class);
        target.itemDescription = Utils.findRequiredViewAsType(source, R.id.audio_item_description, "field 'itemDescription'", TextView.class);
        target.itemDuration = Utils.findRequiredViewAsType(source, R.id.audio_item_duration, "field 'itemDuration'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
