/*
 * Stand-in for CountryPicker (com.mukesh.countrypicker), which is not served from Maven Central: a
 * dialog listing countries (flag and name) that reports the tapped one to its listener.
 */
package com.mukesh.countrypicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.List;

/**
 * Lists the countries given to setCountriesList before the view is built, or else every country
 * from Country.getAllCountries, under a bold title from the newInstance argument; the window's own
 * title bar is turned off. Rows are built in code and reused through convertView. A tap passes
 * that country's name, code, dial code and flag to the listener if one is set, and the dialog
 * stays open.
 */
public class CountryPicker extends DialogFragment {

    private static final String ARG_TITLE = "dialogTitle";

    private List<Country> countries;
    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    public void setCountriesList(List<Country> countries) {
        this.countries = countries;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title is part of the content, so it shows whatever the dialog theme says.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = requireContext();
        final List<Country> shown = countries != null ? countries : Country.getAllCountries();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(context);
        title.setText(getArguments() != null ? getArguments().getString(ARG_TITLE) : null);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setPadding(dp(24), dp(20), dp(24), dp(12));
        layout.addView(title);

        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<Country>(context, 0, shown) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = (LinearLayout) convertView;
                if (row == null) {
                    row = new LinearLayout(context);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    row.setPadding(dp(24), dp(12), dp(24), dp(12));
                    LinearLayout.LayoutParams flagParams = new LinearLayout.LayoutParams(dp(24), dp(24));
                    flagParams.rightMargin = dp(16);
                    row.addView(new ImageView(context), flagParams);
                    TextView name = new TextView(context);
                    name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    row.addView(name);
                }
                Country country = getItem(position);
                ImageView flag = (ImageView) row.getChildAt(0);
                if (country.getFlag() != 0) {
                    flag.setImageResource(country.getFlag());
                } else {
                    flag.setImageDrawable(null);
                }
                ((TextView) row.getChildAt(1)).setText(country.getName());
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Country country = shown.get(position);
                if (listener != null) {
                    listener.onSelectCountry(country.getName(), country.getCode(), country.getDialCode(),
                            country.getFlag());
                }
            }
        });
        layout.addView(list, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return layout;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
