/*
 * Assigns the date header holder's dateView when ButterKnife.bind runs in its constructor; a
 * missing date_view id makes binding throw.
 */
package com.evtatra.castme.ui.screens.cameragallery;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vicast.R;

public class ItemsAdapter$DateItemViewHolder_ViewBinding implements Unbinder {

    public ItemsAdapter$DateItemViewHolder_ViewBinding(ItemsAdapter.DateItemViewHolder target, View source) {
        target.dateView = Utils.findRequiredViewAsType(source, R.id.date_view, "field 'dateView'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
