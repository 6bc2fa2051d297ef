/*
 * Reacts to the font size seek bar: while it moves, the row shows the size for the current step,
 * and when a touch drag ends, the step itself is saved.
 */
package com.evtatra.castme.pages;

import android.widget.SeekBar;

import com.vicast.R;

class FontSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final FontSizePicker picker;
    FontSizeSeekListener(FontSizePicker fontSizePicker) {
        picker = fontSizePicker;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Step i shows the number at index i of the font sizes array, through getFontSizeValue.
        picker.setting.updateSubTitle(String.format(picker.settingsActivity.getString(R.string.subs_font_size), picker.settingsActivity.getFontSizeValue(i)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only a finished touch drag saves, and the stored value is the step index, not the size.
        picker.settingsActivity.getStorageInterface().save("SUBTITLES_TEXT_SIZE_SETTING", seekBar.getProgress());
    }
}
