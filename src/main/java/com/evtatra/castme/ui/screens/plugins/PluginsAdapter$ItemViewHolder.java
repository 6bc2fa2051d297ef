/*
 * Plugin list row holder exposing an icon, a name, an install button and a loading view; all four
 * are ButterKnife fields, filled from ids by the matching ViewBinding class.
 */
package com.evtatra.castme.ui.screens.plugins;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.vicast.R;

class PluginsAdapter$ItemViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.icon_view)
    ImageView iconView;
    @BindView(R.id.install_button)
    View installButton;
    @BindView(R.id.loading_view)
    View loadingView;
    @BindView(R.id.name_view)
    TextView nameView;

    protected PluginsAdapter$ItemViewHolder() {
        super(null);
    }
}
