/*
 * Injects a plugin content screen's list view and loading container from its root view by id. A
 * missing or mistyped view makes construction throw. unbind() is empty.
 */
package com.evtatra.castme.ui.screens.plugincontent;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vicast.R;

public class PluginContentScreen_ViewBinding implements Unbinder {
    public PluginContentScreen_ViewBinding(PluginContentScreen screen, View view) {
        screen.itemsListView = Utils.findRequiredViewAsType(view, R.id.categories_grid_view, "field 'itemsListView'", RecyclerView.class);
        // findRequiredView returns a plain View with no type check, matching the View-typed field.
        screen.loadingView = Utils.findRequiredView(view, R.id.loading_container, "field 'loadingView'");
    }

    @Override
    public void unbind() {
        // Bound views are not released here.
    }
}
