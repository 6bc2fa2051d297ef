/*
 * Wires a directory row holder by finding name_view in the row and assigning it to nameView; the
 * lookup is required, so a row without a TextView there fails at bind time.
 */
package com.evtatra.castme.ui.common;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vicast.R;

public class DirectoryAdapter$DirectoryViewHolder_ViewBinding implements Unbinder {
    public DirectoryAdapter$DirectoryViewHolder_ViewBinding(DirectoryAdapter.DirectoryViewHolder holder, View view) {
        holder.nameView = Utils.findRequiredViewAsType(view, R.id.name_view, "field 'nameView'", TextView.class);
    }

    /**
     * The constructor keeps no reference to the holder or view, so there is nothing to clear.
     */
    @Override
    public void unbind() {
        // Nothing to release.
    }
}
