/*
 * Fills a MusicScreen's list, spinner and empty-text fields by id from the given root view; typed
 * lookups fail naming the field when a view is missing or of another type, and unbind leaves the
 * fields set.
 */
package com.evtatra.castme.ui.screens.music;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vicast.R;

public class MusicScreen_ViewBinding implements Unbinder {
    public MusicScreen_ViewBinding(MusicScreen target, View source) {
        target.itemsListView = Utils.findRequiredViewAsType(source, R.id.items_list_view, "field 'itemsListView'", RecyclerView.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", ProgressBar.class);
        target.noItemsView = Utils.findRequiredViewAsType(source, R.id.no_items_view, "field 'noItemsView'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
