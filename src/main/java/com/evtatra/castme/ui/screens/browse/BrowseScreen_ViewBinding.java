/*
 * Fills BrowseScreen's list and empty-state fields from the inflated layout; itemsListView must be
 * a RecyclerView, while noItemsView may be any view.
 */
package com.evtatra.castme.ui.screens.browse;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vicast.R;

public class BrowseScreen_ViewBinding implements Unbinder {
    public BrowseScreen_ViewBinding(BrowseScreen browseScreen, View view) {
        browseScreen.itemsListView = Utils.findRequiredViewAsType(view, R.id.items_list_view, "field 'itemsListView'", RecyclerView.class);
        browseScreen.noItemsView = Utils.findRequiredView(view, R.id.no_items_view, "field 'noItemsView'");
    }

    /**
     * No references are held here, so unbind has nothing to clear.
     */
    @Override
    public void unbind() {
        // Nothing to release.
    }
}
