/*
 * Stand-in for MaterialSettings (com.kenumir.materialsettings), which is not served from Maven
 * Central: a section header.
 */
package com.kenumir.materialsettings.items;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.kenumir.materialsettings.MaterialSettingsFragment;
import com.kenumir.materialsettings.MaterialSettingsItem;

/**
 * Builds one bold 14sp TextView, tinted with the theme's colorAccent when that resolves; a title
 * set before createView is shown once it runs.
 */
public class HeaderItem extends MaterialSettingsItem {

    private String title;
    private TextView titleView;

    public HeaderItem(MaterialSettingsFragment fragment) {
        super(fragment, null);
    }

    public HeaderItem setTitle(String title) {
        this.title = title;
        if (titleView != null) titleView.setText(title);
        return this;
    }

    @Override
    protected View createView(Context context) {
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        TypedValue accent = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)) {
            titleView.setTextColor(accent.data);
        }
        titleView.setPadding(dp(context, 16), dp(context, 16), dp(context, 16), dp(context, 8));
        return titleView;
    }
}
