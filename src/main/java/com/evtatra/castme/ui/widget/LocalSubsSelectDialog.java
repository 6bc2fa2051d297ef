/*
 * Declares a dialog fragment whose list view and empty-state view are assigned by a ButterKnife
 * view binding.
 */
package com.evtatra.castme.ui.widget;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vicast.R;

public class LocalSubsSelectDialog extends DialogFragment {

	@butterknife.BindView(R.id.items_list_view)
	RecyclerView itemsListView;
	@butterknife.BindView(R.id.no_items_view)
	View noItemsView;
	
}
