/*
 * Fills ContentItemViewHolder's play icon, duration text and thumbnail image from its row view by
 * id; ButterKnife.bind locates it from the nested class's binary name, which contains the dollar
 * sign.
 */
package com.evtatra.castme.ui.screens.cameragallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vicast.R;

public class ItemsAdapter$ContentItemViewHolder_ViewBinding implements Unbinder {

    public ItemsAdapter$ContentItemViewHolder_ViewBinding(ItemsAdapter.ContentItemViewHolder target,
            View source) {
        // A missing id throws during binding instead of leaving a null field.
        target.playIconView = Utils.findRequiredView(source, R.id.play_icon_view, "field 'playIconView'");
        target.durationView = Utils.findRequiredViewAsType(source, R.id.duration_view, "field 'durationView'", TextView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
    }

    @Override
    public void unbind() {
    }
}
