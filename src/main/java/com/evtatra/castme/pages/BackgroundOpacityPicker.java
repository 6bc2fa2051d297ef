/*
 * Opens a dialog with a seek bar for the subtitle background opacity when its settings row is
 * tapped. The bar starts at the step read from appSettings. BackgroundOpacitySeekListener reaches
 * the activity and the row through this picker's fields, updating the row while the bar moves and
 * saving when a drag ends.
 */
package com.evtatra.castme.pages;

import android.content.DialogInterface;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.kenumir.materialsettings.items.TextItem;
import com.vicast.R;

class BackgroundOpacityPicker implements TextItem.OnClickListener {
    /**
     * Shared with BackgroundOpacitySeekListener, which reads both fields through this picker to
     * format text and save.
     */
    final SettingsActivity settingsActivity;
    final TextItem setting;

    BackgroundOpacityPicker(SettingsActivity context, TextItem stringSetting) {
        settingsActivity = context;
        setting = stringSetting;
    }

    @Override
    public void onClick(final TextItem stringSetting) {
        final AlertDialog.Builder dialogTransparenciesListBuilder = new AlertDialog.Builder(settingsActivity);
        final SeekBar seekBar = new SeekBar(settingsActivity);
        // The steps are indexes into the opacity array, so an array of N labels gives steps 0 to
        // N-1.
        seekBar.setMax(settingsActivity.getResources().getStringArray(R.array.subtitles_background_opacity).length - 1);
        // The stored value is a step index, not a percentage.
        seekBar.setProgress(settingsActivity.appSettings.getSubtitlesBgTransparency());
        dialogTransparenciesListBuilder.setTitle(settingsActivity.getString(R.string.subtitles_bg_transparency_title));
        dialogTransparenciesListBuilder.setView(seekBar);
        seekBar.setOnSeekBarChangeListener(new BackgroundOpacitySeekListener(this));
        dialogTransparenciesListBuilder.setPositiveButton(R.string.colorpicker_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // OK only closes the dialog; the value was already saved by the seek listener when
                // the drag ended.
                dialogInterface.dismiss();
            }
        });

        dialogTransparenciesListBuilder.create();
        dialogTransparenciesListBuilder.show();
    }
}
