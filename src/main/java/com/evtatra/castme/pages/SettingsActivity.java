/*
 * Builds the transcoding and subtitle settings screen on the MaterialSettings framework. onCreate
 * loads the app settings and then adds each header and row in display order. Values persist
 * through a preferences-backed storage interface: toggles save directly, colour rows open a colour
 * picker, the language row maps a chosen country to device locales, and the size, opacity and font
 * rows hand off to picker classes that use appSettings and the helpers here. Row subtitles and
 * icons are filled from appSettings or storage when the screen is built, and are updated in place
 * when a value changes.
 */
package com.evtatra.castme.pages;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import androidx.core.graphics.drawable.DrawableCompat;

import com.evtatra.castme.App;
import com.evtatra.castme.AppSettings;
import com.kenumir.materialsettings.MaterialSettingsActivity;
import com.kenumir.materialsettings.items.CheckboxItem;
import com.kenumir.materialsettings.items.DividerItem;
import com.kenumir.materialsettings.items.HeaderItem;
import com.kenumir.materialsettings.items.SwitcherItem;
import com.kenumir.materialsettings.items.TextItem;
import com.kenumir.materialsettings.storage.PreferencesStorageInterface;
import com.kenumir.materialsettings.storage.StorageInterface;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;
import com.vicast.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.tinymediamanager.scraper.util.LanguageUtils;

import petrov.kristiyan.colorpicker.ColorPicker;

public class SettingsActivity extends MaterialSettingsActivity
{

    private static final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Package-visible so the picker classes can read current values. It is null until onCreate
     * sets it, so no row may be built before that.
     */
    AppSettings appSettings;

    /**
     * Every save and load on this screen goes through this store, keyed by the strings the rows
     * use.
     */
    @Override
    public StorageInterface initStorageInterface()
    {
        return new PreferencesStorageInterface(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // load app settings
        this.appSettings = App.getSettings();

        // render settings
        addTranscodingHeader();
        // Calls run in display order, with each header before its rows. All of them read
        // appSettings, which must be set first.
        addAudioPassthroughSetting();
        addSubtitlesHeader();
        addSubtitlesEnabledSetting();
        addSubtitlesLanguageSetting();
        addSubtitlesTextColorSetting();
        addSubtitlesColorSetting();
        addSubtitlesTextSizeSetting();
        addSubtitlesTransparencySetting();
        addSubtitlesFontFamilySetting();
    }

    /**
     * Header rows carry only a title and are not followed by a divider.
     */
    private void addSubtitlesHeader() {
        // add subtitles header
        HeaderItem header = new HeaderItem(getFragment());
        header.setTitle(this.getString(R.string.subtitles_settings));
        addItem(header);
    }

    private void addTranscodingHeader() {
        // add transcoding header
        HeaderItem header = new HeaderItem(getFragment());
        header.setTitle(this.getString(R.string.transcoding_settings));
        addItem(header);
    }

    /**
     * Unlike the subtitles switch, no change listener is set here; the box starts unchecked by
     * default.
     */
    private void addAudioPassthroughSetting() {
        // Add audio passthrough setting
        CheckboxItem mediaCodecSetting = new CheckboxItem(getFragment(), "AUDIO_PASSTHROUGH_ENABLED");
        mediaCodecSetting.setTitle(this.getString(R.string.audio_passthrough_title));
        mediaCodecSetting.setSubtitle(this.getString(R.string.audio_passthrough_subtitle));
        mediaCodecSetting.setDefaultValue(false);
        mediaCodecSetting.setMaterialSettings(getFragment());
        addItem(mediaCodecSetting);
        // Each setting row is followed by a divider.
        addSpacer();
    }

    /**
     * Called after every setting row, but never after a header.
     */
    private void addSpacer() {
        // Add a spacer item
        DividerItem spaceSetting = new DividerItem(getFragment());
        addItem(spaceSetting);
    }

    /**
     * Background colour row: the icon is tinted with the current colour, and tapping opens a
     * five-column colour picker over the subtitles_colors palette.
     */
    private void addSubtitlesColorSetting() {
        // currentColor is read once when the screen is built; the dialog below rereads
        // appSettings on each tap.
        int currentColor = appSettings.getSubtitlesBgColor();
        Drawable colorDrawable = getResources().getDrawable(R.drawable.ic_texture_black_24dp);
        DrawableCompat.setTint(colorDrawable, currentColor);

        // The same key is used by the save in onChooseColor.
        final TextItem setting = new TextItem(getFragment(), "SUBTITLES_BG_COLOR_SETTING");
        setting.setTitle(getString(R.string.subtitles_bg_color));
        setting.setSubtitle(getString(R.string.subtitles_bg_color_subtitle));
        setting.setIcon(colorDrawable);
        setting.setOnclick(new TextItem.OnClickListener() {
            @Override
            public void onClick(TextItem stringSetting) {
                ColorPicker mColorPickerDialog = new ColorPicker(SettingsActivity.this);
                mColorPickerDialog.setColors(R.array.subtitles_colors);
                mColorPickerDialog.setOnChooseColorListener(new ColorPicker.OnChooseColorListener() {

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onChooseColor(int position, int color) {
                        // color goes under SUBTITLES_BG_COLOR_SETTING and into a freshly loaded icon
                        // drawable.
                        getStorageInterface().save("SUBTITLES_BG_COLOR_SETTING", color);
                        Drawable colorDrawable = getResources().getDrawable(R.drawable.ic_texture_black_24dp);
                        DrawableCompat.setTint(colorDrawable, color);
                        // Swaps the row's icon at once, so the new colour shows without rebuilding
                        // the screen.
                        setting.updateIcon(colorDrawable);
                    }
                });
                // The initial selection is reread from appSettings on every tap, not taken from
                // currentColor captured above.
                mColorPickerDialog.setDefaultColorButton(appSettings.getSubtitlesBgColor());
                mColorPickerDialog.setColumns(5);
                mColorPickerDialog.show();
            }
        });
        addItem(setting);
        addSpacer();


    }

    /**
     * Same flow as the background colour row, but with a text icon and the key
     * SUBTITLES_TEXT_COLOR_SETTING.
     */
    private void addSubtitlesTextColorSetting() {
        int currentColor = appSettings.getSubtitlesTextColor();
        Drawable colorDrawable = getResources().getDrawable(R.drawable.ic_format_color_text_black_24dp);
        DrawableCompat.setTint(colorDrawable, currentColor);

        final TextItem setting = new TextItem(getFragment(), "SUBTITLES_TEXT_COLOR_SETTING");
        setting.setTitle(getString(R.string.subtitles_text_color));
        setting.setSubtitle(getString(R.string.subtitles_text_color_subtitle));
        setting.setIcon(colorDrawable);
        setting.setOnclick(new TextItem.OnClickListener() {
            @Override
            public void onClick(TextItem stringSetting) {
                ColorPicker mColorPickerDialog = new ColorPicker(SettingsActivity.this);
                mColorPickerDialog.setColors(R.array.subtitles_colors);
                mColorPickerDialog.setOnChooseColorListener(new ColorPicker.OnChooseColorListener() {

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onChooseColor(int position, int color) {
                        // color goes under SUBTITLES_TEXT_COLOR_SETTING and into a freshly loaded
                        // icon drawable.
                        getStorageInterface().save("SUBTITLES_TEXT_COLOR_SETTING", color);
                        Drawable colorDrawable = getResources().getDrawable(R.drawable.ic_format_color_text_black_24dp);
                        DrawableCompat.setTint(colorDrawable, color);
                        setting.updateIcon(colorDrawable);
                    }
                });
                // The picker opens on the colour appSettings reports at tap time.
                mColorPickerDialog.setDefaultColorButton(appSettings.getSubtitlesTextColor());
                mColorPickerDialog.setColumns(5);
                mColorPickerDialog.show();
            }
        });
        addItem(setting);
        addSpacer();


    }

    /**
     * Declared as a CheckboxItem, which SwitcherItem extends, so the checkbox listener type
     * applies.
     */
    private void addSubtitlesEnabledSetting() {
        // Add subtitles enabled
        CheckboxItem enabledSetting = new SwitcherItem(getFragment(), "SUBTITLES_ENABLED_SETTING");
        enabledSetting.setTitle(this.getString(R.string.enable_subs_preloading));
        enabledSetting.setSubtitle(this.getString(R.string.enable_subs_subtitle));
        // The initial state comes from appSettings rather than a fixed default.
        enabledSetting.setDefaultValue(appSettings.isSubtitlesEnabled());
        enabledSetting.setOnCheckedChangeListener(new CheckboxItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChange(CheckboxItem setting, boolean isChecked) {
                // Every toggle is saved at once under the row's own key.
                getStorageInterface().save("SUBTITLES_ENABLED_SETTING", isChecked);
            }
        });
        addItem(enabledSetting);
        addSpacer();

    }

    /*
     * Uses the current locale of the device as default
     * and sets the country flag icon to the setting
     */
    private void addSubtitlesLanguageSetting() {
        // add language chooser setting
        final TextItem languageSetting = new TextItem(getFragment(), "SUBTITLES_LANG_SETTING");
        // The language row shows the chosen languages as its subtitle and the chosen country's
        // flag as its icon.
        languageSetting.setTitle(getString(R.string.subtitles_language));
        // Shows the names saved by the last selection, or the device's display language before
        // anything is saved.
        languageSetting.setSubtitle(getStorageInterface().load("SUBTITLES_FORMATTED_STRING", Locale.getDefault().getDisplayLanguage()));
        // The flag comes from the stored country code; see getCountryFlagResId.
        languageSetting.setIcon(getCountryFlagResId());
        languageSetting.setOnclick(new TextItem.OnClickListener() {
            @Override
            public void onClick(final TextItem setting) {
                // The country picker is rebuilt on each tap, using the current country list from
                // appSettings.
                final CountryPicker countryPicker = CountryPicker.newInstance(getString(R.string.select_subs_language));
                countryPicker.setCountriesList(appSettings.getCountries());
                countryPicker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                        Log.d(TAG, "onSelectCountry, name = " + name +
                            ", code = " + code + ", dialcode = " + dialCode +
                            ", flagDrawableResID = " + flagDrawableResID);
                        StringBuilder languageCode = new StringBuilder();
                        StringBuilder languageName = new StringBuilder();
                        // One country can match several locales. For example, two matching locales
                        // with languages de and fr give the code string "de, fr" and the names
                        // joined in the same way.
                        List<Locale> locales = getLocalesForCountry(code);
                        // If no locale matches, nothing is saved or changed; the picker is still
                        // dismissed below.
                        if (!locales.isEmpty()) {
                            for (int i = 0; i < locales.size(); i++) {
                                try {
                                    // The converted code is discarded; the call only filters out
                                    // languages it rejects with IllegalArgumentException, which
                                    // are then skipped.
                                    LanguageUtils.getISO3BLanguage((locales.get(i)).getLanguage());
                                } catch (IllegalArgumentException e) {
                                    // log that the iso2 language code cannot be converted to iso3b
                                    Log.e(TAG, "Unsupported format for " + locales.get(i).getLanguage());
                                    continue;
                                }
                                Log.d(TAG, "onSelectCountry, locale " + i + ", language " + locales.get(i).getLanguage());
                                // The separator goes only before the second and later kept
                                // entries, so a skipped first locale leaves no leading comma.
                                if (languageCode.length() > 0) {
                                    languageCode.append(", ");
                                    languageName.append(", ");
                                }
                                // Entries are not deduplicated, so two matching locales with the
                                // same language add it twice.
                                languageCode.append((locales.get(i)).getLanguage());
                                languageName.append((locales.get(i)).getDisplayLanguage());
                            }
                            // If every locale was skipped, these strings are empty and are still
                            // shown and saved.
                            languageSetting.updateSubTitle(languageName.toString());
                            languageSetting.updateIcon(flagDrawableResID);
                            // The comma-separated language codes.
                            getStorageInterface().save("SUBTITLES_LANG_SETTING", languageCode.toString());
                            // Read back by getCountryFlagResId when the screen is next built.
                            getStorageInterface().save("SUBTITLES_COUNTRY_CODE", code);
                            // Read back as this row's subtitle when the screen is next built.
                            getStorageInterface().save("SUBTITLES_FORMATTED_STRING", languageName.toString());
                        } else {
                            Log.d(TAG, "onSelectCountry, name = " + name + "without languages.");
                        }
                        // close country picker
                        countryPicker.dismiss();
                    }
                });
                // show country picker
                countryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
            }
        });

        addItem(languageSetting);
        addSpacer();

    }

    /**
     * Opens a FontFamilyPicker, which saves the tapped position and renames this row.
     */
    private void addSubtitlesFontFamilySetting() {
        // add font family setting
        final TextItem setting = new TextItem(getFragment(), "SUBTITLES_FONT_FAMILY_SETTING");
        setting.setTitle(this.getString(R.string.subtitles_font_family));
        // The stored value is a position in the font family array.
        setting.setSubtitle(getFontFamilyName(appSettings.getSubtitlesFontFamily()));
        setting.setIcon(getResources().getDrawable(R.drawable.ic_font_download_primary_color_24dp));
        setting.setOnclick(new FontFamilyPicker(this, setting));
        addItem(setting);
        addSpacer();
    }

    /**
     * Opens a BackgroundOpacityPicker; the stored value is a step of 5 percent.
     */
    private void addSubtitlesTransparencySetting() {
        // add background transparency setting
        final TextItem subtitlesBgTransparencySetting = new TextItem(getFragment(), "SUBTITLES_BG_TRANSPARENCY_SETTING");
        subtitlesBgTransparencySetting.setTitle(getString(R.string.subtitles_bg_transparency));
        // Step times 5 gives the percentage, so step 10 shows 50.
        subtitlesBgTransparencySetting.setSubtitle(String.format(getString(R.string.subs_bg_transparency), appSettings.getSubtitlesBgTransparency() * 5));
        subtitlesBgTransparencySetting.setIcon(getResources().getDrawable(R.drawable.ic_filter_frames_primary_color_24dp));
        subtitlesBgTransparencySetting.setOnclick(new BackgroundOpacityPicker(this, subtitlesBgTransparencySetting));
        addItem(subtitlesBgTransparencySetting);
        addSpacer();

    }

    /**
     * Opens a FontSizePicker; the stored step is turned into a size through getFontSizeValue.
     */
    private void addSubtitlesTextSizeSetting() {
        final TextItem subtitlesTextSizeSetting = new TextItem(getFragment(), "SUBTITLES_TEXT_SIZE_SETTING");
        subtitlesTextSizeSetting.setTitle(getString(R.string.subtitles_font_size));
        // The subtitle shows the size at the stored step, not the step itself.
        subtitlesTextSizeSetting.setSubtitle(String.format(getString(R.string.subs_font_size), getFontSizeValue(appSettings.getSubtitlesTextSize())));
        subtitlesTextSizeSetting.setIcon(getResources().getDrawable(R.drawable.ic_text_fields_primary_color_24dp));
        subtitlesTextSizeSetting.setOnclick(new FontSizePicker(this, subtitlesTextSizeSetting));
        addItem(subtitlesTextSizeSetting);
        addSpacer();


    }

    /**
     * Uses the same array as the font family list dialog, so position i and stored value i name
     * the same font. An index outside the array throws ArrayIndexOutOfBoundsException.
     */
    final String getFontFamilyName(int fontId) {
        return getResources().getStringArray(R.array.subs_font_families)[fontId];
    }

    /**
     * The array holds numbers as strings; parseInt throws NumberFormatException on a non-numeric
     * entry, and an index outside the array throws.
     */
    final int getFontSizeValue(int fontSizeSettingsOrdinal) {
        return Integer.parseInt(getResources().getStringArray(R.array.subtitles_font_sizes)[fontSizeSettingsOrdinal]);
    }

    /**
     * Matches on the country code alone, with exact String.equals, over every locale the runtime
     * reports and in that order. An unknown code gives an empty list.
     */
    private List<Locale> getLocalesForCountry(String countryCode) {
        List<Locale> res = new ArrayList<>();
        for (Locale l: Locale.getAvailableLocales()) {
            if (l.getCountry().equals(countryCode)) {
                res.add(l);
            }
        }

        return res;
    }

    /**
     * Uses the stored country code, or the device locale's country before any choice is saved.
     * When getCountryByISO finds no country, a generic language icon is used instead.
     */
    private int getCountryFlagResId () {
        Country settingsCountry = Country.getCountryByISO(getStorageInterface().load("SUBTITLES_COUNTRY_CODE", Locale.getDefault().getCountry()));
        return settingsCountry != null ? settingsCountry.getFlag() : R.drawable.ic_language_primary_colored_24dp;
    }
}
