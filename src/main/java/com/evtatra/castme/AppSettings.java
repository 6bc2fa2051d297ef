package com.evtatra.castme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;

import com.mukesh.countrypicker.Country;
import com.vicast.R;

import java.util.List;
import java.util.Locale;

/**
 * Reads the settings that SettingsActivity stores through MaterialSettings, in the
 * SharedPreferences file "<package>_materialsettings", under the same keys. Index settings default
 * to a valid index of their array: the first font family, and the middle entry of the opacity and
 * font size arrays.
 */
public class AppSettings {

    private final SharedPreferences prefs;
    private final int defaultOpacityIndex;
    private final int defaultTextSizeIndex;

    public AppSettings(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_materialsettings", Context.MODE_PRIVATE);
        Resources resources = context.getResources();
        defaultOpacityIndex = resources.getStringArray(R.array.subtitles_background_opacity).length / 2;
        defaultTextSizeIndex = resources.getStringArray(R.array.subtitles_font_sizes).length / 2;
    }

    public boolean isSubtitlesEnabled() {
        return prefs.getBoolean("SUBTITLES_ENABLED_SETTING", true);
    }

    /**
     * ISO 639-1 codes joined by ", "; by default the device's language.
     */
    public String getSubtitleLanguages() {
        String deviceLanguage = Locale.getDefault().getLanguage();
        return prefs.getString("SUBTITLES_LANG_SETTING", deviceLanguage.isEmpty() ? "en" : deviceLanguage);
    }

    /**
     * The countries offered for the subtitle language: all of them; choosing one without a known
     * locale leaves the language as it was.
     */
    public List<Country> getCountries() {
        return Country.getAllCountries();
    }

    public int getSubtitlesBgColor() {
        return prefs.getInt("SUBTITLES_BG_COLOR_SETTING", Color.BLACK);
    }

    public int getSubtitleBackgroundColor() {
        return getSubtitlesBgColor();
    }

    public int getSubtitlesTextColor() {
        return prefs.getInt("SUBTITLES_TEXT_COLOR_SETTING", Color.WHITE);
    }

    public int getSubtitleTextColor() {
        return getSubtitlesTextColor();
    }

    /**
     * Index into R.array.subs_font_families.
     */
    public int getSubtitlesFontFamily() {
        return prefs.getInt("SUBTITLES_FONT_FAMILY_SETTING", 0);
    }

    public int getSubtitleFontFamilyIndex() {
        return getSubtitlesFontFamily();
    }

    /**
     * Index into R.array.subtitles_background_opacity.
     */
    public int getSubtitlesBgTransparency() {
        return prefs.getInt("SUBTITLES_BG_TRANSPARENCY_SETTING", defaultOpacityIndex);
    }

    public int getSubtitleOpacityIndex() {
        return getSubtitlesBgTransparency();
    }

    /**
     * Index into R.array.subtitles_font_sizes and the parallel R.array.subtitles_font_scales.
     */
    public int getSubtitlesTextSize() {
        return prefs.getInt("SUBTITLES_TEXT_SIZE_SETTING", defaultTextSizeIndex);
    }

    public int getSubtitleFontScaleIndex() {
        return getSubtitlesTextSize();
    }

    /**
     * The audio passthrough setting: AC3 audio goes to the receiver untouched.
     */
    public boolean isEnhancementEnabled() {
        return prefs.getBoolean("AUDIO_PASSTHROUGH_ENABLED", false);
    }
}
