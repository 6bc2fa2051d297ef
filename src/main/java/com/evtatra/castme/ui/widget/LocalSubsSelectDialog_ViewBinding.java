/*
 * Assigns the dialog's list view and empty-state view by looking up their ids in a given root
 * view.
 */
package com.evtatra.castme.ui.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vicast.R;

public class LocalSubsSelectDialog_ViewBinding implements Unbinder {
    
    /**
     * Both lookups are required: if an id is missing, the ButterKnife utility throws and names the
     * field in its message.
     */
    public LocalSubsSelectDialog_ViewBinding(LocalSubsSelectDialog target, View source) {
        target.itemsListView = Utils.findRequiredViewAsType(source, R.id.items_list_view, "field 'itemsListView'", RecyclerView.class);
        target.noItemsView = Utils.findRequiredView(source, R.id.no_items_view, "field 'noItemsView'");
    }
    
    /**
     * Nothing is cleared here, so the fields keep their views after unbinding.
     */
    @Override
    public void unbind() {
    }
}
