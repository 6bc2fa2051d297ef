/*
 * Binds ListItems to rows built in code. createRow makes a horizontal row with an icon and a
 * column of title and subtitle, and stores its child views in the row's tag. getView reuses that
 * holder for recycled rows and rebinds every value, because a recycled row keeps the state of the
 * item it last showed.
 */
package com.evtatra.castme.pages.dlna;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Rows of the DLNA lists, built in code: icon, title and subtitle. The icon is left out when the
 * item is hidden or has none; the subtitle line when it is empty.
 */
public class ItemAdapter extends ArrayAdapter<ListItem> {

    public ItemAdapter(Activity activity) {
        // Resource 0 because getView builds its own rows and never uses the adapter's default
        // inflation.
        super(activity, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row's tag was set in createRow, so the cast holds as long as only rows made
        // here come back.
        RowViews views = convertView != null ? (RowViews) convertView.getTag() : createRow();
        ListItem item = getItem(position);

        // getHidden returns a Boolean that may be null; Boolean.TRUE.equals treats null as not
        // hidden. An icon resource of 0 means no icon.
        boolean showIcon = item.getIconRes() != 0 && !Boolean.TRUE.equals(item.getHidden());
        if (showIcon) views.icon.setImageResource(item.getIconRes());
        // The visibility is set on every bind, so a recycled row that had an icon hides it for an
        // item without one.
        views.icon.setVisibility(showIcon ? View.VISIBLE : View.GONE);

        views.title.setText(item.getTitle());
        String subtitle = item.getSubtitle();
        views.subtitle.setText(subtitle);
        // An empty subtitle collapses its line, so the title centres alone in the row.
        views.subtitle.setVisibility(subtitle == null || subtitle.isEmpty() ? View.GONE : View.VISIBLE);
        return views.row;
    }

    private RowViews createRow() {
        RowViews views = new RowViews();
        views.row = new LinearLayout(getContext());
        views.row.setOrientation(LinearLayout.HORIZONTAL);
        views.row.setGravity(Gravity.CENTER_VERTICAL);
        views.row.setMinimumHeight(dp(56));
        views.row.setPadding(dp(16), dp(8), dp(16), dp(8));

        views.icon = new ImageView(getContext());
        views.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(40), dp(40));
        iconParams.rightMargin = dp(16);
        views.row.addView(views.icon, iconParams);

        LinearLayout texts = new LinearLayout(getContext());
        texts.setOrientation(LinearLayout.VERTICAL);
        views.title = new TextView(getContext());
        views.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        views.subtitle = new TextView(getContext());
        views.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        views.subtitle.setTextColor(Color.GRAY);
        texts.addView(views.title);
        texts.addView(views.subtitle);
        // Zero width with weight 1 gives the text column all width left after the icon and its
        // margin.
        views.row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        views.row.setTag(views);
        return views;
    }

    /**
     * Converts dp to pixels and truncates: 56 dp at density 1.33 gives 74.48, so 74 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    private static class RowViews {
        LinearLayout row;
        ImageView icon;
        TextView title;
        TextView subtitle;
    }
}
