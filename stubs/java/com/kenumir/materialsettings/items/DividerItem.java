/*
 * Stand-in for MaterialSettings (com.kenumir.materialsettings), which is not served from Maven
 * Central: a thin line between rows.
 */
package com.kenumir.materialsettings.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.kenumir.materialsettings.MaterialSettingsFragment;
import com.kenumir.materialsettings.MaterialSettingsItem;

public class DividerItem extends MaterialSettingsItem {

    public DividerItem(MaterialSettingsFragment fragment) {
        super(fragment, null);
    }

    @Override
    protected View createView(Context context) {
        View line = new View(context);
        line.setBackgroundColor(0x1F000000);
        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(context, 1))));
        return line;
    }
}
