/*
 * Injects the video screen's grid, loading view and empty-message text from its inflated layout by
 * id. Every lookup is required, so a layout lacking any of them throws at bind time. unbind() is
 * empty.
 */
package com.evtatra.castme.ui.screens.video;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vicast.R;

public class VideoScreen_ViewBinding implements Unbinder {
    public VideoScreen_ViewBinding(VideoScreen screen, View view) {
        screen.itemsListView = Utils.findRequiredViewAsType(view, R.id.items_list_view, "field 'itemsListView'", RecyclerView.class);
        screen.loadingView = Utils.findRequiredView(view, R.id.loading_view, "field 'loadingView'");
        screen.noItemsView = Utils.findRequiredViewAsType(view, R.id.no_items_view, "field 'noItemsView'", TextView.class);
    }

    @Override
    public void unbind() {
        // Bound views are not released here.
    }
}
