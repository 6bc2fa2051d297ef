/*
 * Stand-in for MaterialSettings (com.kenumir.materialsettings), which is not served from Maven
 * Central: a check box row shown with a switch.
 */
package com.kenumir.materialsettings.items;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.kenumir.materialsettings.MaterialSettingsFragment;

public class SwitcherItem extends CheckboxItem {

    public SwitcherItem(MaterialSettingsFragment fragment, String key) {
        super(fragment, key);
    }

    @Override
    protected CompoundButton createButton(Context context) {
        return new Switch(context);
    }
}
