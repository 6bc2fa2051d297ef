package com.evtatra.castme.ui.widget;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Fields stay non-private so the generated binding class can assign them directly.
 */
public class LocalSubsSelectDialog extends DialogFragment {

	@butterknife.BindView
	RecyclerView itemsListView;
	@butterknife.BindView
	View noItemsView;
	
}
