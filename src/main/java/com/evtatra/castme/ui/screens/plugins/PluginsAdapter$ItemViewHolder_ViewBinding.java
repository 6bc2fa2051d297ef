/*
 * Copies the four row views of a plugins list holder out of the row view by id; each lookup is
 * required, so a layout missing any id fails at construction. unbind() is empty.
 */
package com.evtatra.castme.ui.screens.plugins;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vicast.R;

public class PluginsAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    public PluginsAdapter$ItemViewHolder_ViewBinding(PluginsAdapter$ItemViewHolder holder, View view) {
        holder.iconView = Utils.findRequiredViewAsType(view, R.id.icon_view, "field 'iconView'", ImageView.class);
        // The install button and loading view are used only as plain Views, so no type cast is
        // checked for them.
        holder.installButton = Utils.findRequiredView(view, R.id.install_button, "field 'installButton'");
        holder.loadingView = Utils.findRequiredView(view, R.id.loading_view, "field 'loadingView'");
        holder.nameView = Utils.findRequiredViewAsType(view, R.id.name_view, "field 'nameView'", TextView.class);
    }

    @Override
    public void unbind() {
        // Bound views are not released here.
    }
}
