/*
 * Finds the three views that DLNAFragment marks with @BindView in an inflated layout and assigns
 * them to its fields; unbind clears them again.
 */
package com.evtatra.castme.pages.dlna;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vicast.R;

public class DLNAFragment_ViewBinding implements Unbinder {
    private DLNAFragment target;

    public DLNAFragment_ViewBinding(DLNAFragment target, View source) {
        this.target = target;
        // findRequiredViewAsType fails when a view is missing or has another type, so a layout
        // without these IDs fails at bind time.
        target.list = Utils.findRequiredViewAsType(source, R.id.dlna_items_list, "field 'list'", ListView.class);
        target.wifiWarning = Utils.findRequiredViewAsType(source, R.id.wifi_warning, "field 'wifiWarning'", TextView.class);
        target.emptyMsg = Utils.findRequiredViewAsType(source, R.id.empty_list_msg, "field 'emptyMsg'", TextView.class);
    }

    @Override
    public void unbind() {
        DLNAFragment target = this.target;
        // target is cleared first, so a second unbind returns at once.
        if (target == null) return;
        this.target = null;

        target.list = null;
        target.wifiWarning = null;
        target.emptyMsg = null;
    }
}
