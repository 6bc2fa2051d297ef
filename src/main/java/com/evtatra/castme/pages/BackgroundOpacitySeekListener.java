/*
 * Reacts to the opacity seek bar: while it moves, the row's subtitle shows the step as a
 * percentage, and when a touch drag ends, the step is saved.
 */
package com.evtatra.castme.pages;

import android.widget.SeekBar;

import com.vicast.R;

class BackgroundOpacitySeekListener implements SeekBar.OnSeekBarChangeListener {
    final BackgroundOpacityPicker picker;
    BackgroundOpacitySeekListener(BackgroundOpacityPicker opacityPicker) {
        picker = opacityPicker;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Each step is 5 percent, so step 4 shows 20.
        picker.setting.updateSubTitle(String.format(picker.settingsActivity.getString(R.string.subs_bg_transparency), i * 5));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only a finished touch drag saves, and the stored value is the step, not the percentage.
        picker.settingsActivity.getStorageInterface().save("SUBTITLES_BG_TRANSPARENCY_SETTING", seekBar.getProgress());
    }
}
