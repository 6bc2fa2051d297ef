/*
 * Shows a list dialog of subtitle font families when its row is tapped. The list and
 * SettingsActivity.getFontFamilyName use the same array, so a saved position maps back to the name
 * that was shown.
 */
package com.evtatra.castme.pages;

import androidx.appcompat.app.AlertDialog;

import com.kenumir.materialsettings.items.TextItem;
import com.vicast.R;

class FontFamilyPicker implements TextItem.OnClickListener {
    final SettingsActivity settingsActivity;
    final TextItem setting;

    FontFamilyPicker(SettingsActivity context, TextItem stringSetting) {
        settingsActivity = context;
        setting = stringSetting;
    }

    @Override
    public void onClick(final TextItem stringSetting) {
        // A tap on a list item closes the dialog, so no buttons are added.
        AlertDialog.Builder dialogFontFamilyBuilder = new AlertDialog.Builder(settingsActivity)
                .setTitle(R.string.subs_font_family_title).setItems(R.array.subs_font_families, new FontFamilyClickListener(this));
        dialogFontFamilyBuilder.show();
    }
}
