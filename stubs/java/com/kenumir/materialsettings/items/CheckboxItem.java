/*
 * Stand-in for MaterialSettings (com.kenumir.materialsettings), which is not served from Maven
 * Central: a row with a check box. It shows the stored value (or the default), and a toggle stores
 * the new value under its key and then calls the listener.
 */
package com.kenumir.materialsettings.items;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.kenumir.materialsettings.MaterialSettingsFragment;
import com.kenumir.materialsettings.MaterialSettingsItem;

public class CheckboxItem extends MaterialSettingsItem {

    public interface OnCheckedChangeListener {
        void onCheckedChange(CheckboxItem item, boolean isChecked);
    }

    private boolean defaultValue;
    private OnCheckedChangeListener onCheckedChangeListener;
    private CompoundButton button;

    public CheckboxItem(MaterialSettingsFragment fragment, String key) {
        super(fragment, key);
    }

    public CheckboxItem setTitle(String title) {
        showTitle(title);
        return this;
    }

    public CheckboxItem setSubtitle(String subtitle) {
        showSubtitle(subtitle);
        return this;
    }

    public CheckboxItem setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public CheckboxItem setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
        return this;
    }

    protected CompoundButton createButton(Context context) {
        return new CheckBox(context);
    }

    @Override
    protected View createView(Context context) {
        LinearLayout row = createRow(context);

        button = createButton(context);
        button.setChecked(fragment.getStorageInterface().load(key, defaultValue));
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fragment.getStorageInterface().save(key, isChecked);
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChange(CheckboxItem.this, isChecked);
                }
            }
        });
        row.addView(button);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button.toggle();
            }
        });
        return row;
    }
}
