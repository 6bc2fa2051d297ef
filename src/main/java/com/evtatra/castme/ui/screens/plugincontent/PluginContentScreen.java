/*
 * Fragment that exposes a content list view and a loading indicator, both injected by ButterKnife;
 * the list field is bound to the categories grid id.
 */
package com.evtatra.castme.ui.screens.plugincontent;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.evtatra.castme.ui.common.BackHandlingFragment;
import com.vicast.R;

public class PluginContentScreen extends BackHandlingFragment {
    @BindView(R.id.categories_grid_view)
    RecyclerView itemsListView;

    @BindView(R.id.loading_container)
    View loadingView;
}
