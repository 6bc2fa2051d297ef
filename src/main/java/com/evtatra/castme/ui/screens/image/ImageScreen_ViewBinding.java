/*
 * Fills an ImageScreen's three view fields by looking up each id in the given root view; lookups
 * fail naming the field when an id is missing, loadingView stays a plain View, and unbind clears
 * nothing.
 */
package com.evtatra.castme.ui.screens.image;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vicast.R;

public class ImageScreen_ViewBinding implements Unbinder {
    public ImageScreen_ViewBinding(ImageScreen target, View source) {
        target.itemsListView = Utils.findRequiredViewAsType(source, R.id.items_list_view, "field 'itemsListView'", RecyclerView.class);
        target.loadingView = Utils.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
        target.noItemsView = Utils.findRequiredViewAsType(source, R.id.no_items_view, "field 'noItemsView'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
