/*
 * Stand-in for MaterialSettings (com.kenumir.materialsettings), which is not served from Maven
 * Central: a row with an icon, a title and a subtitle that calls its listener when tapped.
 */
package com.kenumir.materialsettings.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kenumir.materialsettings.MaterialSettingsFragment;
import com.kenumir.materialsettings.MaterialSettingsItem;

/**
 * Puts a 24dp icon first in the row from createRow and passes row taps to the setOnclick listener.
 * Each setIcon clears the other icon source, and with neither set the icon is hidden. Icon setters
 * called before createView take effect when it runs.
 */
public class TextItem extends MaterialSettingsItem {

    public interface OnClickListener {
        void onClick(TextItem item);
    }

    private int iconRes;
    private Drawable icon;
    private OnClickListener onClickListener;
    private ImageView iconView;

    public TextItem(MaterialSettingsFragment fragment, String key) {
        super(fragment, key);
    }

    public TextItem setTitle(String title) {
        showTitle(title);
        return this;
    }

    public TextItem setSubtitle(String subtitle) {
        showSubtitle(subtitle);
        return this;
    }

    public TextItem setIcon(int iconRes) {
        this.iconRes = iconRes;
        this.icon = null;
        showIcon();
        return this;
    }

    public TextItem setIcon(Drawable icon) {
        this.icon = icon;
        this.iconRes = 0;
        showIcon();
        return this;
    }

    public TextItem setOnclick(OnClickListener listener) {
        this.onClickListener = listener;
        return this;
    }

    public void updateSubTitle(String subtitle) {
        setSubtitle(subtitle);
    }

    public void updateIcon(int iconRes) {
        setIcon(iconRes);
    }

    public void updateIcon(Drawable icon) {
        setIcon(icon);
    }

    private void showIcon() {
        if (iconView == null) return;
        if (icon != null) {
            iconView.setImageDrawable(icon);
        } else if (iconRes != 0) {
            iconView.setImageResource(iconRes);
        } else {
            iconView.setImageDrawable(null);
        }
        iconView.setVisibility(icon != null || iconRes != 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected View createView(Context context) {
        LinearLayout row = createRow(context);

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(context, 24), dp(context, 24));
        params.rightMargin = dp(context, 32);
        row.addView(iconView, 0, params);
        showIcon();

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(TextItem.this);
                }
            }
        });
        return row;
    }
}
