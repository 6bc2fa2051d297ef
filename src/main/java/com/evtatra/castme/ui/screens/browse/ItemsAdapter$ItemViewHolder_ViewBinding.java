/*
 * Wires a file row holder's icon_view and name_view to iconView and nameView, requiring an
 * ImageView and a TextView respectively.
 */
package com.evtatra.castme.ui.screens.browse;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vicast.R;

public class ItemsAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    public ItemsAdapter$ItemViewHolder_ViewBinding(ItemsAdapter.ItemViewHolder itemViewHolder, View view) {
        itemViewHolder.iconView = Utils.findRequiredViewAsType(view, R.id.icon_view, "field 'iconView'", ImageView.class);
        itemViewHolder.nameView = Utils.findRequiredViewAsType(view, R.id.name_view, "field 'nameView'", TextView.class);
    }

    /**
     * The constructor keeps no reference, so there is nothing to release.
     */
    @Override
    public void unbind() {
        // Nothing to release.
    }
}
