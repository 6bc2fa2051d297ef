/*
 * Robolectric tests drive the settings screen as a user would, reading its rows by walking the
 * view tree, tapping rows and dialog controls, and then checking the stored preferences and, in
 * most tests, App.getSettings(). Every test first calls openSettings, which reaches the screen
 * through the main screen's "Settings" drawer item and stores the activity in the shared settings
 * field. The helpers list, rows, row, subtitle, tap and stored all read that field. Dialogs are
 * fetched through ShadowDialog.getLatestDialog after idling the main looper, so queued work has
 * run before any assertion.
 */
package com.evtatra.castme.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evtatra.castme.App;
import com.evtatra.castme.host.Host;
import com.mukesh.countrypicker.Country;
import com.vicast.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen, opened from the drawer of the app's first screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Gives each test a fresh directory for Host.setUp, which JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by openSettings; every helper that reads it fails with a NullPointerException if
     * openSettings has not run first.
     */
    private SettingsActivity settings;

    private SettingsActivity openSettings() throws Exception {
        Host.setUp(folder.getRoot());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup items = main.findViewById(R.id.items_container);
        // Clicks every child whose title reads "Settings" without breaking out of the loop;
        // children without a title_view are skipped by the null check.
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView title = items.getChildAt(i).findViewById(R.id.title_view);
            if (title != null && title.getText().toString().equals("Settings")) {
                items.getChildAt(i).performClick();
            }
        }
        // Under Robolectric the click only records the intent, so the settings activity is built
        // from that same intent rather than started by the framework.
        Intent started = shadowOf(main).getNextStartedActivity();
        settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        return settings;
    }

    private LinearLayout list() {
        // Takes the first ScrollView found depth-first and assumes its first child is the
        // LinearLayout of rows; any other child type makes the cast fail.
        ScrollView scroll = find(settings.getWindow().getDecorView(), ScrollView.class);
        return (LinearLayout) scroll.getChildAt(0);
    }

    /** Each item of the list: its texts joined by " | ", or "-" for a spacer. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            // Hidden views add no text, so a spacer or a wholly hidden item becomes "-".
            collectTexts(list().getChildAt(i), texts);
            rows.add(texts.isEmpty() ? "-" : String.join(" | ", texts));
        }
        return rows;
    }

    /**
     * Matches on the first visible text of an item, which is its title, and calls list() again on
     * each pass, searching the tree every time.
     */
    private View row(String title) {
        for (int i = 0; i < list().getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list().getChildAt(i), texts);
            if (!texts.isEmpty() && texts.get(0).equals(title)) {
                return list().getChildAt(i);
            }
        }
        // Fails the test with the missing title rather than returning null.
        throw new AssertionError("no row " + title);
    }

    /**
     * Returns the second visible text, for example "20" from "Font size | 20"; a row with only a
     * title throws IndexOutOfBoundsException.
     */
    private String subtitle(String title) {
        List<String> texts = new ArrayList<>();
        collectTexts(row(title), texts);
        return texts.get(1);
    }

    private Dialog tap(String title) {
        row(title).performClick();
        idle();
        // Returns whatever dialog was shown most recently, which can be an older one if this click
        // opened none.
        return ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, pre-order: a non-visible view hides its whole subtree, and empty TextViews are
     * skipped.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Returns the first match in depth-first order, the root itself included, or null when no view
     * of that type exists.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private SharedPreferences stored() {
        return settings.getSharedPreferences("com.vicast_materialsettings", Context.MODE_PRIVATE);
    }

    @Test
    public void showsTheHeadersAndRowsInOrder() throws Exception {
        openSettings();
        // Expected values are those of fresh preferences; each setting row is followed by a
        // spacer, shown as "-", while the two headers are not.
        assertEquals(Arrays.asList(
                "Transcoding",
                "Audio passthrough | Send the original audio track without converting it", "-",
                "Subtitles",
                "Load subtitles | Search for subtitles before casting a video", "-",
                "Subtitles language | English", "-",
                "Text colour | Colour of the subtitle text", "-",
                "Background colour | Colour behind the subtitle text", "-",
                "Font size | 20", "-",
                "Background transparency | 50%", "-",
                "Font family | Sans Serif", "-"), rows());
    }

    @Test
    public void checkboxAndSwitchStoreTheirBooleans() throws Exception {
        openSettings();
        // One click toggles each row: passthrough goes from off to true, and loading subtitles
        // goes from its default of true to false.
        row("Audio passthrough").performClick();
        row("Load subtitles").performClick();

        assertTrue(stored().getBoolean("AUDIO_PASSTHROUGH_ENABLED", false));
        assertFalse(stored().getBoolean("SUBTITLES_ENABLED_SETTING", true));
        assertTrue(App.getSettings().isEnhancementEnabled());
        assertFalse(App.getSettings().isSubtitlesEnabled());
    }

    /** Opens the country picker, checks that it lists every country with a flag, and picks one. */
    private void chooseCountry(String code) {
        // Checks that the picker, a DialogFragment tagged "COUNTRY_PICKER", lists every ISO
        // country and that its first row draws a flag, then clicks the matching code with a null
        // view and the position as id.
        row("Subtitles language").performClick();
        idle();
        DialogFragment picker = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER");
        ListView countries = find(picker.getView(), ListView.class);
        assertEquals(Locale.getISOCountries().length, countries.getCount());
        assertTrue(find(countries.getAdapter().getView(0, null, countries), ImageView.class).getDrawable() != null);
        for (int i = 0; i < countries.getCount(); i++) {
            if (((Country) countries.getItemAtPosition(i)).getCode().equals(code)) {
                countries.performItemClick(null, i, i);
            }
        }
        idle();
        // Picking an item must dismiss the picker; if the code was never found, the fragment stays
        // and this check fails.
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER"));
    }

    // A device locale without a country shows the generic language icon.
    @Test
    @Config(qualifiers = "en")
    public void languageStoresTheLanguagesOfTheChosenCountry() throws Exception {
        openSettings();
        ImageView flag = find(row("Subtitles language"), ImageView.class);
        assertEquals(R.drawable.ic_language_primary_colored_24dp, shadowOf(flag.getDrawable()).getCreatedFromResId());

        chooseCountry("CH");
        List<String> codes = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Builds the expected value from every available locale for CH whose language is an ISO
        // language code, kept in JVM order and joined with ", ".
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getCountry().equals("CH") && Arrays.asList(Locale.getISOLanguages()).contains(locale.getLanguage())) {
                codes.add(locale.getLanguage());
                names.add(locale.getDisplayLanguage());
            }
        }
        // Ensures the expected list is not empty, so the equality checks below prove something.
        assertTrue(codes.containsAll(Arrays.asList("de", "fr", "it")));
        assertEquals(String.join(", ", codes), stored().getString("SUBTITLES_LANG_SETTING", null));
        assertEquals("CH", stored().getString("SUBTITLES_COUNTRY_CODE", null));
        assertEquals(String.join(", ", names), stored().getString("SUBTITLES_FORMATTED_STRING", null));
        assertEquals(String.join(", ", codes), App.getSettings().getSubtitleLanguages());
        assertEquals(String.join(", ", names), subtitle("Subtitles language"));
        // The same ImageView found before the pick now shows the flag resource of the chosen
        // country.
        assertEquals(Country.getCountryByISO("CH").getFlag(), shadowOf(flag.getDrawable()).getCreatedFromResId());

        // Antarctica has no locale: nothing changes.
        chooseCountry("AQ");
        assertEquals("CH", stored().getString("SUBTITLES_COUNTRY_CODE", null));
        assertEquals(String.join(", ", codes), App.getSettings().getSubtitleLanguages());
        assertEquals(String.join(", ", names), subtitle("Subtitles language"));
    }

    /**
     * Reads the icon's tint by reflection from the private mBitmapState and mTint fields; an icon
     * with another state type, or with no tint, throws.
     */
    private static int tint(View row) {
        Drawable icon = find(row, ImageView.class).getDrawable();
        Object state = ReflectionHelpers.getField(icon, "mBitmapState");
        return ((android.content.res.ColorStateList) ReflectionHelpers.getField(state, "mTint")).getDefaultColor();
    }

    @Test
    public void colourPickersStoreTheChosenColourAndTintTheIcon() throws Exception {
        openSettings();
        int[] colors = settings.getResources().getIntArray(R.array.subtitles_colors);
        int red = 0xFFFF0000;
        for (String[] picker : new String[][] {{"Text colour", "SUBTITLES_TEXT_COLOR_SETTING"},
                {"Background colour", "SUBTITLES_BG_COLOR_SETTING"}}) {
            // The current colour is read before the dialog opens, so exactly the swatches holding
            // that colour must be selected.
            int current = picker[0].equals("Text colour") ? App.getSettings().getSubtitlesTextColor()
                    : App.getSettings().getSubtitlesBgColor();
            GridLayout grid = find(tap(picker[0]).getWindow().getDecorView(), GridLayout.class);
            // Expects five columns and one swatch per subtitles_colors entry, each with a
            // GradientDrawable background in its colour.
            assertEquals(5, grid.getColumnCount());
            assertEquals(colors.length, grid.getChildCount());
            for (int i = 0; i < colors.length; i++) {
                View swatch = grid.getChildAt(i);
                assertEquals(colors[i], ((GradientDrawable) swatch.getBackground()).getColor().getDefaultColor());
                assertEquals(colors[i] == current, swatch.isSelected());
            }
            grid.getChildAt(7).performClick();
            // Confirms that palette entry 7 is opaque red, so the checks that follow test the
            // clicked colour.
            assertEquals(red, colors[7]);
            assertEquals(red, stored().getInt(picker[1], 0));
            assertEquals(red, tint(row(picker[0])));
        }
        // After both pickers, the text and background settings both hold red.
        assertEquals(red, App.getSettings().getSubtitleTextColor());
        assertEquals(red, App.getSettings().getSubtitleBackgroundColor());
    }

    /** Drags the seek bar of the shown picker to step and presses OK. */
    private static void drag(Dialog dialog, int step) {
        // Wraps setProgress in start and stop tracking calls so the listener sees a whole user
        // drag before OK is pressed.
        SeekBar seekBar = find(dialog.getWindow().getDecorView(), SeekBar.class);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(step);
        listener.onStopTrackingTouch(seekBar);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void seekBarPickersShowTheStepAndStoreTheNewOne() throws Exception {
        openSettings();
        Dialog size = tap("Font size");
        SeekBar seekBar = find(size.getWindow().getDecorView(), SeekBar.class);
        // Font size defaults to step 5 of 10; the expected labels fit size = 10 + 2 × step, so
        // step 5 shows 20 and step 8 shows 26.
        assertEquals(5, seekBar.getProgress());
        assertEquals(10, seekBar.getMax());
        drag(size, 8);
        assertEquals(8, stored().getInt("SUBTITLES_TEXT_SIZE_SETTING", 0));
        assertEquals(8, App.getSettings().getSubtitleFontScaleIndex());
        assertEquals("26", subtitle("Font size"));

        Dialog transparency = tap("Background transparency");
        seekBar = find(transparency.getWindow().getDecorView(), SeekBar.class);
        // Transparency defaults to step 10 of 20; the labels fit 5% per step, so 10 shows 50% and
        // 3 shows 15%.
        assertEquals(10, seekBar.getProgress());
        assertEquals(20, seekBar.getMax());
        drag(transparency, 3);
        assertEquals(3, stored().getInt("SUBTITLES_BG_TRANSPARENCY_SETTING", 0));
        assertEquals(3, App.getSettings().getSubtitleOpacityIndex());
        assertEquals("15%", subtitle("Background transparency"));
    }

    @Test
    public void fontFamilyStoresTheChosenIndex() throws Exception {
        openSettings();
        ListView fonts = ((AlertDialog) tap("Font family")).getListView();
        // Position 2 is stored as the index itself, and its label, "Serif", becomes the row
        // subtitle.
        fonts.performItemClick(null, 2, 2);
        assertEquals(2, stored().getInt("SUBTITLES_FONT_FAMILY_SETTING", 0));
        assertEquals(2, App.getSettings().getSubtitleFontFamilyIndex());
        assertEquals("Serif", subtitle("Font family"));
    }
}
