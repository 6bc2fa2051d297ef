/*
 * Connects CameraGalleryScreen's three view fields to the views with matching ids in the inflated
 * layout; ButterKnife.bind finds this class from the target's class name plus _ViewBinding.
 */
package com.evtatra.castme.ui.screens.cameragallery;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vicast.R;

public class CameraGalleryScreen_ViewBinding implements Unbinder {

    public CameraGalleryScreen_ViewBinding(CameraGalleryScreen target, View source) {
        // A missing id or wrong view type throws at bind time, naming the field.
        target.itemsView = Utils.findRequiredViewAsType(source, R.id.items_view, "field 'itemsView'", RecyclerView.class);
        target.loadingView = Utils.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
        target.noItemsView = Utils.findRequiredViewAsType(source, R.id.no_items_view, "field 'noItemsView'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
