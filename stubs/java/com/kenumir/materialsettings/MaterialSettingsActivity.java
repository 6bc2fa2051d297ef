/*
 * Stand-in for MaterialSettings (com.kenumir.materialsettings), which is not served from Maven
 * Central: a settings screen that shows the added items in a vertical, scrolling list under a
 * toolbar and stores their values through its StorageInterface.
 */
package com.kenumir.materialsettings;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.kenumir.materialsettings.storage.StorageInterface;

public abstract class MaterialSettingsActivity extends AppCompatActivity {

    private StorageInterface storageInterface;
    private MaterialSettingsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storageInterface = initStorageInterface();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // A theme without an action bar gets a toolbar with the screen's title and an up arrow.
        Toolbar toolbar = null;
        if (getSupportActionBar() == null) {
            toolbar = new Toolbar(new ContextThemeWrapper(this,
                    androidx.appcompat.R.style.ThemeOverlay_AppCompat_Dark_ActionBar));
            TypedValue value = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true)) {
                toolbar.setBackgroundColor(value.data);
            }
            int height = LinearLayout.LayoutParams.WRAP_CONTENT;
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
                height = TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
            }
            root.addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        scrollView.addView(list, new ScrollView.LayoutParams(
                ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        fragment = new MaterialSettingsFragment(this, list);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public abstract StorageInterface initStorageInterface();

    public StorageInterface getStorageInterface() {
        return storageInterface;
    }

    public MaterialSettingsFragment getFragment() {
        return fragment;
    }

    public void addItem(MaterialSettingsItem item) {
        fragment.addItem(item);
    }
}
