/*
 * Sets an image row holder's icon, name and details views by id from the row, with typed lookups
 * that fail naming the field when a view is missing; unbind leaves the fields set.
 */
package com.evtatra.castme.ui.screens.image;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vicast.R;

public class ItemsAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    public ItemsAdapter$ItemViewHolder_ViewBinding(ItemsAdapter.ItemViewHolder target, View source) {
        target.iconView = Utils.findRequiredViewAsType(source, R.id.icon_view, "field 'iconView'", ImageView.class);
        target.nameView = Utils.findRequiredViewAsType(source, R.id.name_view, "field 'nameView'", TextView.class);
        target.detailsView = Utils.findRequiredViewAsType(source, R.id.details_view, "field 'detailsView'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
