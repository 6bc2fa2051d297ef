package com.evtatra.castme.pages;

import android.content.DialogInterface;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.kenumir.materialsettings.items.TextItem;
import com.vicast.R;

/**
 * Opens a dialog with a seek bar for the subtitle text size when its row is tapped. The bar starts
 * at the step read from appSettings. FontSizeSeekListener reaches the activity and the row through
 * this picker's fields, showing the size while the bar moves and saving the step when a drag ends.
 */
class FontSizePicker implements TextItem.OnClickListener {
    /**
     * Shared with FontSizeSeekListener, which reads both fields through this picker.
     */
    final SettingsActivity settingsActivity;
    final TextItem setting;

    FontSizePicker(SettingsActivity context, TextItem stringSetting) {
        settingsActivity = context;
        setting = stringSetting;
    }

    @Override
    public void onClick(final TextItem stringSetting) {
        final AlertDialog.Builder dialogFontsizeListBuilder = new AlertDialog.Builder(settingsActivity);
        final SeekBar seekBar = new SeekBar(settingsActivity);
        // Steps are indexes into the font sizes array, so an array of N sizes gives steps 0 to
        // N-1.
        seekBar.setMax(settingsActivity.getResources().getStringArray(R.array.subtitles_font_sizes).length - 1);
        // The progress is a step index, which getFontSizeValue turns into the displayed size.
        seekBar.setProgress(settingsActivity.appSettings.getSubtitlesTextSize());
        dialogFontsizeListBuilder.setTitle(settingsActivity.getString(R.string.subtitles_font_scale_title));
        dialogFontsizeListBuilder.setView(seekBar);
        seekBar.setOnSeekBarChangeListener(new FontSizeSeekListener(this));
        dialogFontsizeListBuilder.setPositiveButton(R.string.colorpicker_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // OK only closes the dialog; the listener has already saved the value.
                dialogInterface.dismiss();
            }
        });

        dialogFontsizeListBuilder.create();
        dialogFontsizeListBuilder.show();
    }
}
