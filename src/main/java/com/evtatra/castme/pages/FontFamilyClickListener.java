/*
 * Handles a tap in the font family list. The tapped position is saved under
 * SUBTITLES_FONT_FAMILY_SETTING, and the row's subtitle is changed to the name at that position.
 */
package com.evtatra.castme.pages;

import android.content.DialogInterface;

class FontFamilyClickListener implements DialogInterface.OnClickListener {
    final FontFamilyPicker picker;
    FontFamilyClickListener(FontFamilyPicker fontFamilyPicker) {
        picker = fontFamilyPicker;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        picker.settingsActivity.getStorageInterface().save("SUBTITLES_FONT_FAMILY_SETTING", i);
        picker.setting.updateSubTitle(picker.settingsActivity.getFontFamilyName(i));
    }
}
