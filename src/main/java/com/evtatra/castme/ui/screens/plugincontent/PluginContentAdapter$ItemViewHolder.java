/*
 * Row holder for plugin content lists with an icon view and a name view; neither view is set by
 * this class's own code, and the bound ids are listed in the matching ViewBinding class.
 */
package com.evtatra.castme.ui.screens.plugincontent;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.vicast.R;

class PluginContentAdapter$ItemViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.icon_view)
    ImageView iconView;
    @BindView(R.id.name_view)
    TextView nameView;

    protected PluginContentAdapter$ItemViewHolder() {
        super(null);
    }
}
