package com.evtatra.castme.pages;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import androidx.core.graphics.drawable.DrawableCompat;

import com.evtatra.castme.App;
import com.evtatra.castme.AppSettings;
import com.kenumir.materialsettings.f.e;
import com.vicast.R;

import j.e.a.c;
import j.e.a.d;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.tinymediamanager.scraper.util.LanguageUtils;

/**
 * Settings screen for transcoding and subtitles. Each callback uses the same key string its row
 * was built with, so change both together.
 */
public class SettingsActivity extends com.kenumir.materialsettings.a
{

    private static final String TAG = SettingsActivity.class.getSimpleName();

    AppSettings appComponent;

    @Override
    public com.kenumir.materialsettings.g.c d()
    {
        return new com.kenumir.materialsettings.g.a(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // load app settings
        this.appComponent = App.getSettings();

        // render settings
        addTranscodingHeader();
        // Calls run in display order, with each header before its rows. All of them read
        // appComponent, which must be set first.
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

    private void addSubtitlesHeader() {
        // add subtitles header
        com.kenumir.materialsettings.f.c header = new com.kenumir.materialsettings.f.c(b());
        header.i(this.getString(R.string.subtitles_settings));
        a(header);
    }

    private void addTranscodingHeader() {
        // add transcoding header
        com.kenumir.materialsettings.f.c header = new com.kenumir.materialsettings.f.c(b());
        header.i(this.getString(R.string.transcoding_settings));
        a(header);
    }

    private void addAudioPassthroughSetting() {
        // Add audio passthrough setting
        com.kenumir.materialsettings.f.a mediaCodecSetting = new com.kenumir.materialsettings.f.a(b(), "AUDIO_PASSTHROUGH_ENABLED");
        mediaCodecSetting.o(this.getString(R.string.audio_passthrough_title));
        mediaCodecSetting.n(this.getString(R.string.audio_passthrough_subtitle));
        mediaCodecSetting.l(false);
        mediaCodecSetting.g(b());
        a(mediaCodecSetting);
        addSpacer();
    }

    private void addSpacer() {
        // Add a spacer item
        com.kenumir.materialsettings.f.b spaceSetting = new com.kenumir.materialsettings.f.b(b());
        a(spaceSetting);
    }

    private void addSubtitlesColorSetting() {
        // currentColor is read once when the screen is built; the dialog below rereads
        // appComponent on each tap.
        int currentColor = appComponent.getSubtitlesBgColor();
        Drawable colorDrawable = getResources().getDrawable(R.drawable.ic_texture_black_24dp);
        DrawableCompat.n(colorDrawable, currentColor);

        final e setting = new e(b(), "SUBTITLES_BG_COLOR_SETTING");
        setting.n(getString(R.string.subtitles_bg_color));
        setting.m(getString(R.string.subtitles_bg_color_subtitle));
        setting.k(colorDrawable);
        setting.l(new e.b() {
            @Override
            public void a(e stringSetting) {
                o.a.a.b mColorPickerDialog = new o.a.a.b(SettingsActivity.this);
                mColorPickerDialog.k(R.array.subtitles_colors);
                mColorPickerDialog.n(new o.a.a.b.e() {

                    @Override
                    public void a() {

                    }

                    @Override
                    public void b(int i, int i1) {
                        // i1 goes under SUBTITLES_BG_COLOR_SETTING and into a freshly loaded icon
                        // drawable.
                        c().e("SUBTITLES_BG_COLOR_SETTING", i1);
                        Drawable colorDrawable = getResources().getDrawable(R.drawable.ic_texture_black_24dp);
                        DrawableCompat.n(colorDrawable, i1);
                        setting.p(colorDrawable);
                    }
                });
                // The initial selection is reread from appComponent on every tap, not taken from
                // currentColor captured above.
                mColorPickerDialog.m(appComponent.getSubtitlesBgColor());
                mColorPickerDialog.l(5);
                mColorPickerDialog.o();
            }
        });
        a(setting);
        addSpacer();


    }

    private void addSubtitlesTextColorSetting() {
        // Same flow as the background colour row, with its own icon and key.
        int currentColor = appComponent.getSubtitlesTextColor();
        Drawable colorDrawable = getResources().getDrawable(R.drawable.ic_format_color_text_black_24dp);
        DrawableCompat.n(colorDrawable, currentColor);

        final e setting = new e(b(), "SUBTITLES_TEXT_COLOR_SETTING");
        setting.n(getString(R.string.subtitles_text_color));
        setting.m(getString(R.string.subtitles_text_color_subtitle));
        setting.k(colorDrawable);
        setting.l(new e.b() {
            @Override
            public void a(e stringSetting) {
                o.a.a.b mColorPickerDialog = new o.a.a.b(SettingsActivity.this);
                mColorPickerDialog.k(R.array.subtitles_colors);
                mColorPickerDialog.n(new o.a.a.b.e() {

                    @Override
                    public void a() {

                    }

                    @Override
                    public void b(int i, int i1) {
                        // i1 goes under SUBTITLES_TEXT_COLOR_SETTING and into a freshly loaded
                        // icon drawable.
                        c().e("SUBTITLES_TEXT_COLOR_SETTING", i1);
                        Drawable colorDrawable = getResources().getDrawable(R.drawable.ic_format_color_text_black_24dp);
                        DrawableCompat.n(colorDrawable, i1);
                        setting.p(colorDrawable);
                    }
                });
                mColorPickerDialog.m(appComponent.getSubtitlesTextColor());
                mColorPickerDialog.l(5);
                mColorPickerDialog.o();
            }
        });
        a(setting);
        addSpacer();


    }

    private void addSubtitlesEnabledSetting() {
        // Add subtitles enabled
        com.kenumir.materialsettings.f.a enabledSetting = new com.kenumir.materialsettings.f.d(b(), "SUBTITLES_ENABLED_SETTING");
        enabledSetting.o(this.getString(R.string.enable_subs_preloading));
        enabledSetting.n(this.getString(R.string.enable_subs_subtitle));
        enabledSetting.l(appComponent.isSubtitlesEnabled());
        enabledSetting.m(new com.kenumir.materialsettings.f.a.b() {
            @Override
            public void a(com.kenumir.materialsettings.f.a setting, boolean isChecked) {
                // The new checked state goes under SUBTITLES_ENABLED_SETTING on each callback.
                c().c("SUBTITLES_ENABLED_SETTING", isChecked);
            }
        });
        a(enabledSetting);
        addSpacer();

    }

    /*
     * Uses the current locale of the device as default
     * and sets the country flag icon to the setting
     */
    private void addSubtitlesLanguageSetting() {
        // add language chooser setting
        final e languageSetting = new e(b(), "SUBTITLES_LANG_SETTING");
        languageSetting.n(getString(R.string.subtitles_language));
        languageSetting.m(c().a("SUBTITLES_FORMATTED_STRING", Locale.getDefault().getDisplayLanguage()));
        languageSetting.j(getCountryFlagResId());
        languageSetting.l(new e.b() {
            @Override
            public void a(final e setting) {
                final c countryPicker = c.d(getString(R.string.select_subs_language));
                countryPicker.f(appComponent.getCountries());
                countryPicker.g(new d() {
                    @Override
                    public void a(String name, String code, String dialCode, int flagDrawableResID) {
                        Log.d(TAG, "onSelectCountry, name = " + name +
                            ", code = " + code + ", dialcode = " + dialCode +
                            ", flagDrawableResID = " + flagDrawableResID);
                        StringBuilder languageCode = new StringBuilder();
                        StringBuilder languageName = new StringBuilder();
                        // For example, a code matching de_CH and fr_CH yields the codes "de, fr"
                        // and names like "German, French" in the device language.
                        List<Locale> locales = getLocalesForCountry(code);
                        // A country with no matching locale leaves all three keys unchanged, and
                        // the picker still closes.
                        if (!locales.isEmpty()) {
                            for (int i = 0; i < locales.size(); i++) {
                                try {
                                    // The result is discarded; the call only filters out languages
                                    // that make it throw IllegalArgumentException.
                                    LanguageUtils.getISO3BLanguage((locales.get(i)).getLanguage());
                                } catch (IllegalArgumentException e) {
                                    // log that the iso2 language code cannot be converted to iso3b
                                    Log.e(TAG, "Unsupported format for " + locales.get(i).getLanguage());
                                    continue;
                                }
                                Log.d(TAG, "onSelectCountry, locale " + i + ", language " + locales.get(i).getLanguage());
                                // Codes and names get identical separators, so the n-th code and
                                // the n-th name describe the same locale.
                                languageCode.append((locales.get(i)).getLanguage());
                                languageName.append((locales.get(i)).getDisplayLanguage());
                                if (i != locales.size() - 1) {
                                    languageCode.append(", ");
                                    languageName.append(", ");
                                }
                            }
                            languageSetting.q(languageName.toString());
                            languageSetting.o(flagDrawableResID);
                            // SUBTITLES_COUNTRY_CODE is looked up again in getCountryFlagResId,
                            // and SUBTITLES_FORMATTED_STRING in addSubtitlesLanguageSetting.
                            c().g("SUBTITLES_LANG_SETTING", languageCode.toString());
                            c().g("SUBTITLES_COUNTRY_CODE", code);
                            c().g("SUBTITLES_FORMATTED_STRING", languageName.toString());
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

        a(languageSetting);
        addSpacer();

    }

    private void addSubtitlesFontFamilySetting() {
        // add font family setting
        final e setting = new e(b(), "SUBTITLES_FONT_FAMILY_SETTING");
        setting.n(this.getString(R.string.subtitles_font_family));
        setting.m(getFontFamilyName(appComponent.getSubtitlesFontFamily()));
        setting.k(getResources().getDrawable(R.drawable.ic_font_download_primary_color_24dp));
        setting.l(new FontFamilyPicker(this, setting));
        a(setting);
        addSpacer();
    }

    private void addSubtitlesTransparencySetting() {
        // add background transparency setting
        final e subtitlesBgTransparencySetting = new e(b(), "SUBTITLES_BG_TRANSPARENCY_SETTING");
        subtitlesBgTransparencySetting.n(getString(R.string.subtitles_bg_transparency));
        // The stored value is a step index, and times 5 gives the shown figure; step 8 shows 40.
        subtitlesBgTransparencySetting.m(String.format(getString(R.string.subs_bg_transparency), appComponent.getSubtitlesBgTransparency() * 5));
        subtitlesBgTransparencySetting.k(getResources().getDrawable(R.drawable.ic_filter_frames_primary_color_24dp));
        subtitlesBgTransparencySetting.l(new BackgroundOpacityPicker(this, subtitlesBgTransparencySetting));
        a(subtitlesBgTransparencySetting);
        addSpacer();

    }

    private void addSubtitlesTextSizeSetting() {
        final e subtitlesTextSizeSetting = new e(b(), "SUBTITLES_TEXT_SIZE_SETTING");
        subtitlesTextSizeSetting.n(getString(R.string.subtitles_font_size));
        // The stored value is a position in subtitles_font_sizes, not a size; getFontSizeValue
        // turns it into the shown number.
        subtitlesTextSizeSetting.m(String.format(getString(R.string.subs_font_size), getFontSizeValue(appComponent.getSubtitlesTextSize())));
        subtitlesTextSizeSetting.k(getResources().getDrawable(R.drawable.ic_text_fields_primary_color_24dp));
        subtitlesTextSizeSetting.l(new FontSizePicker(this, subtitlesTextSizeSetting));
        a(subtitlesTextSizeSetting);
        addSpacer();


    }

    final String getFontFamilyName(int fontId) {
        // fontId must index subs_font_families. The picker's item position is the id, so
        // reordering the array changes which font a saved id means.
        return getResources().getStringArray(R.array.subs_font_families)[fontId];
    }

    final int getFontSizeValue(int fontSizeSettingsOrdinal) {
        // Entries of subtitles_font_sizes must be integer strings, or parseInt throws
        // NumberFormatException; the index must also be in range.
        return Integer.parseInt(getResources().getStringArray(R.array.subtitles_font_sizes)[fontSizeSettingsOrdinal]);
    }

    private List<Locale> getLocalesForCountry(String countryCode) {
        // The result keeps the order of Locale.getAvailableLocales().
        List<Locale> res = new ArrayList<>();
        for (Locale l: Locale.getAvailableLocales()) {
            // Locale.getCountry() is upper case and equals is case-sensitive, so lower-case codes
            // match nothing. An empty code matches every locale without a country.
            if (l.getCountry().equals(countryCode)) {
                res.add(l);
            }
        }

        return res;
    }

    private int getCountryFlagResId () {
        // A null lookup result falls back to the generic language icon.
        j.e.a.a settingsCountry = j.e.a.a.d(c().a("SUBTITLES_COUNTRY_CODE", Locale.getDefault().getCountry()));
        return settingsCountry != null ? settingsCountry.f() : R.drawable.ic_language_primary_colored_24dp;
    }
}
