/*
 * Binds the video row holder nested in ItemsAdapter. ButterKnife.bind in the holder's constructor
 * finds this class by the holder's binary name plus the binding suffix. Icon, name and details
 * views are required lookups; unbind() is empty.
 */
package com.evtatra.castme.ui.screens.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vicast.R;

public class ItemsAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    public ItemsAdapter$ItemViewHolder_ViewBinding(ItemsAdapter.ItemViewHolder holder, View view) {
        holder.iconView = Utils.findRequiredViewAsType(view, R.id.icon_view, "field 'iconView'", ImageView.class);
        holder.nameView = Utils.findRequiredViewAsType(view, R.id.name_view, "field 'nameView'", TextView.class);
        holder.detailsView = Utils.findRequiredViewAsType(view, R.id.details_view, "field 'detailsView'", TextView.class);
    }

    @Override
    public void unbind() {
        // Bound views are not released here.
    }
}
