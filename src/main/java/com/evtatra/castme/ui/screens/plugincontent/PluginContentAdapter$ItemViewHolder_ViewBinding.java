/*
 * Fills a plugin content row holder's icon and name fields from its inflated row view, looking
 * each view up by id. unbind() leaves the holder's fields as they are.
 */
package com.evtatra.castme.ui.screens.plugincontent;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vicast.R;

public class PluginContentAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    public PluginContentAdapter$ItemViewHolder_ViewBinding(PluginContentAdapter$ItemViewHolder holder, View view) {
        // findRequiredViewAsType throws, with the quoted field description in its message, when
        // the id is absent or the view is not of the given type.
        holder.iconView = Utils.findRequiredViewAsType(view, R.id.icon_view, "field 'iconView'", ImageView.class);
        holder.nameView = Utils.findRequiredViewAsType(view, R.id.name_view, "field 'nameView'", TextView.class);
    }

    @Override
    public void unbind() {
        // Bound views are not released here.
    }
}
