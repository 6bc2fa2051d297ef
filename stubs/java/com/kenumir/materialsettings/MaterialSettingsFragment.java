/*
 * Stand-in for MaterialSettings (com.kenumir.materialsettings), which is not served from Maven
 * Central: the holder of the settings list: the screen's activity, its storage and the vertical
 * list the items' rows are added to. A plain holder here, not an androidx Fragment.
 */
package com.kenumir.materialsettings;

import android.widget.LinearLayout;

import com.kenumir.materialsettings.storage.StorageInterface;

public class MaterialSettingsFragment {

    private final MaterialSettingsActivity activity;
    private final LinearLayout list;

    MaterialSettingsFragment(MaterialSettingsActivity activity, LinearLayout list) {
        this.activity = activity;
        this.list = list;
    }

    public StorageInterface getStorageInterface() {
        return activity.getStorageInterface();
    }

    void addItem(MaterialSettingsItem item) {
        list.addView(item.getView(list));
    }
}
