/*
 * Drives MainActivity end to end under Robolectric for ads, the remove-ads purchase, the rate-app
 * popup, Firebase analytics events and the Drive picker. Tests make media with an external ffmpeg
 * process in a temporary folder, set the host up on it and start the activity. They then observe
 * effects through counts of log lines per ad tag, the logged analytics events, shadowed started
 * activities and the cast manager's current media. Static state outlives a test: the billing
 * purchase list, the cast connection and the RatePopupManager enum. tearDown and freshRatePopup
 * put back the parts the tests change.
 */
package com.evtatra.castme.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.evtatra.castme.App;
import com.evtatra.castme.host.Host;
import com.evtatra.castme.media.playback.AudioItem2;
import com.evtatra.castme.media.playback.ImageItem2;
import com.evtatra.castme.media.playback.MediaItem;
import com.evtatra.castme.media.playback.VideoItem2;
import com.evtatra.castme.pages.rate.RateAppPopupFragment;
import com.evtatra.castme.pages.rate.RatePopupManager;
import com.evtatra.castme.pages.widget.RouteChooserDialog;
import com.google.android.gms.drive.OpenFileActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.vicast.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsRateAnalyticsDriveTest {
    /**
     * Each test gets a new empty root, which is deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Leaves no purchase and no cast session to the next test's App. */
    @After
    public void tearDown() {
        // Purchases added with addPurchaseForTest are static, so an unpaid state for the next test
        // needs this clear.
        BillingClient.clearPurchasesForTest();
        if (App.getCastManager().isConnected()) {
            App.getCastManager().disconnect();
            // Idling the main looper runs the disconnect's queued callbacks now rather than inside
            // the next test.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ActivityController<MainActivity> start(Intent intent) throws Exception {
        // The host is set up on this test's folder before the activity is built; setup() then
        // brings the activity to resumed.
        Host.setUp(folder.getRoot());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private File media(String name, String... ffmpegArgs) throws Exception {
        return media(new File(folder.getRoot(), name), ffmpegArgs);
    }

    private static File media(File file, String... ffmpegArgs) throws Exception {
        // "-y" lets ffmpeg overwrite the output, and "-v error" limits its output to errors. The
        // output path goes last, after the caller's arguments.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(ffmpegArgs));
        command.add(file.getPath());
        // inheritIO sends ffmpeg's messages to the test's output. A nonzero exit, such as ffmpeg
        // missing from the PATH, fails here.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return file;
    }

    private File clip(String name, String videoCodec, String audioCodec) throws Exception {
        // One second of 64x48 test pattern at 10 frames a second and a one-second tone, muxed with
        // the given codecs; "-shortest" ends the file with the shorter stream. The codec pairs
        // pick the transcoding mode the tests expect: libx264/aac none, libx264/ac3 audio only,
        // mpeg4 full.
        return media(name, "-f", "lavfi", "-i", "testsrc=duration=1:size=64x48:rate=10", "-f", "lavfi",
                "-i", "sine=duration=1", "-c:v", videoCodec, "-c:a", audioCodec, "-shortest");
    }

    private static Uri served(File file) {
        // Uri.encode escapes the slashes too, so the whole path becomes one segment: "/a/b.mp3"
        // turns into "%2Fa%2Fb.mp3".
        return Uri.parse("http://127.0.0.1:1234/" + Uri.encode(file.getPath()));
    }

    private static List<String> eventsFrom(int first) {
        // Each event since index first becomes "name key=value ...". An app_rate event with
        // stars_count "5" reads "app_rate stars_count=5". Callers take the list's size first as a
        // mark and pass it back later, so only events logged after the mark are compared.
        List<String> shown = new ArrayList<>();
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(App.getInstance()).getLoggedEvents();
        // subList throws if first is past the number of events logged.
        for (Pair<String, Bundle> event : events.subList(first, events.size())) {
            StringBuilder text = new StringBuilder(event.first);
            // Keys are sorted through a TreeSet, so the Bundle's own key order can't change the
            // text. getString gives null for a value that isn't a String, and that appends as
            // "null".
            for (String key : new TreeSet<>(event.second.keySet())) {
                text.append(' ').append(key).append('=').append(event.second.getString(key));
            }
            shown.add(text.toString());
        }
        return shown;
    }

    private static int logs(String tag) {
        // The tests compare this count before and after an action, and read each new entry under
        // an ad tag as one load.
        return ShadowLog.getLogsForTag(tag).size();
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped here as drawing would step it. */
    private static void slideDrawer(MainActivity activity, boolean open) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        if (open) {
            // Opening goes through the toolbar's home item, as a user's tap would; closing has no
            // such button, so closeDrawers is called.
            shadowOf(activity).clickMenuItem(android.R.id.home);
        } else {
            drawer.closeDrawers();
        }
        // Each step advances 16 ms, about one frame, and computeScroll moves the drag helper's
        // settle on. There are at most 200 steps, or 3.2 simulated seconds, before the assertion
        // below decides.
        for (int i = 0; i < 200 && drawer.isDrawerOpen(GravityCompat.START) != open; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertEquals(open, drawer.isDrawerOpen(GravityCompat.START));
    }

    private static View drawerItem(MainActivity activity, int titleRes) {
        // The first row whose title_view text equals the resource's string wins. Rows without a
        // title_view, such as separators, are skipped.
        ViewGroup items = activity.findViewById(R.id.items_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView title = items.getChildAt(i).findViewById(R.id.title_view);
            if (title != null && title.getText().toString().equals(activity.getString(titleRes))) {
                return items.getChildAt(i);
            }
        }
        throw new AssertionError("no drawer item " + activity.getString(titleRes));
    }

    private static boolean shown(MainActivity activity, int titleRes) {
        // Only VISIBLE counts; GONE and INVISIBLE rows both read as not shown.
        return drawerItem(activity, titleRes).getVisibility() == View.VISIBLE;
    }

    /** Picks the stand-in receiver in the route chooser the app has opened. */
    private static void pickReceiver(MainActivity activity) throws Exception {
        // Waits until the chooser fragment exists and its list holds a route, then clicks position
        // 0, the first route, with no row view passed.
        Host.runUntil(() -> find(activity, RouteChooserDialog.class) != null && routes(activity).getCount() > 0, 10_000);
        routes(activity).performItemClick(null, 0, 0);
    }

    private static ListView routes(MainActivity activity) {
        // The chooser must already be present: find gives null otherwise, and the call on it
        // throws.
        return find(activity, RouteChooserDialog.class).getDialog().findViewById(R.id.mr_chooser_list);
    }

    private static void connect(MainActivity activity) throws Exception {
        // The cast menu item opens the route chooser; the connection finishes after a route is
        // picked.
        shadowOf(activity).clickMenuItem(R.id.cast_device_available_item);
        pickReceiver(activity);
        Host.runUntil(() -> App.getCastManager().isConnected(), 10_000);
    }

    private static void cast(MainActivity activity, MediaItem item) throws Exception {
        activity.playMedia(item);
        // The wait compares by identity, so only this exact item ends it. The limit is longer than
        // the other waits.
        Host.runUntil(() -> App.getCastManager().getCurrentMedia().orNull() == item, 30_000);
        // Asserting again after the wait makes a timeout fail with both items named.
        assertEquals(item, App.getCastManager().getCurrentMedia().orNull());
    }

    private static <T extends Fragment> T find(MainActivity activity, Class<T> type) {
        // Only the activity's own fragments are searched, not their children. The first of the
        // type is returned, or null when there is none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    @Test
    public void adsLoadAndTheRewardedVideoHoldsInterstitialsBackForTwoHoursThenTheCooldownDoes() throws Exception {
        // The clip is copied rather than encoded three times. Three distinct files let each cast
        // be a new item.
        File first = clip("first.mp4", "libx264", "aac");
        File second = new File(folder.getRoot(), "second.mp4");
        File third = new File(folder.getRoot(), "third.mp4");
        Files.copy(first.toPath(), second.toPath());
        Files.copy(first.toPath(), third.toPath());
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        // Startup loads both ads; once the rewarded video is ready, the interstitial is expected
        // ready too.
        Host.runUntil(() -> App.getAdsManager().isRewardedVideoReady(), 5_000);
        assertTrue(App.getAdsManager().isInterstitialReady());

        slideDrawer(activity, true);
        assertTrue(shown(activity, R.string.label_remove_ads_for_two_hours));
        // Clicking the item grants the reward, which the next lines see as a recent reward and as
        // the item hidden from the drawer.
        drawerItem(activity, R.string.label_remove_ads_for_two_hours).performClick();
        slideDrawer(activity, false);
        assertTrue(App.getAdsManager().hasRecentReward());
        slideDrawer(activity, true);
        assertFalse(shown(activity, R.string.label_remove_ads_for_two_hours));
        slideDrawer(activity, false);

        // A video of unknown length is long: with the reward recent it is cast without the interstitial.
        connect(activity);
        // The baseline is taken after connecting, so only lines logged by the casts below are
        // counted.
        int loads = logs("InterstitialAd");
        cast(activity, VideoItem2.fromFile(first));
        assertTrue(App.getAdsManager().isInterstitialReady());
        // No new interstitial line: the ad neither showed nor reloaded for this cast.
        assertEquals(loads, logs("InterstitialAd"));

        // Two hours later the item is offered again and the interstitial shows (and reloads) once.
        App.getInstance().getSharedPreferences("AdsManager.PREFERENCES_NAME", 0).edit()
                .putLong("PREFERENCE_REWARD_TIME", System.currentTimeMillis() - 2 * 60 * 60 * 1000).commit();
        // The stored reward time is now two hours old, which is enough for the drawer to offer the
        // item again.
        slideDrawer(activity, true);
        assertTrue(shown(activity, R.string.label_remove_ads_for_two_hours));
        slideDrawer(activity, false);
        cast(activity, VideoItem2.fromFile(second));
        // One new line for the second cast: the interstitial showed and loaded again.
        assertEquals(loads + 1, logs("InterstitialAd"));
        cast(activity, VideoItem2.fromFile(third));
        // The third cast adds no line, and the interstitial is no longer ready: after the show on
        // the second cast, the cooldown keeps it back.
        assertEquals(loads + 1, logs("InterstitialAd"));
        assertFalse(App.getAdsManager().isInterstitialReady());
    }

    @Test
    public void removeAdsForeverStartsThePurchaseFlowAndUnpaidTheAdsStay() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        Host.runUntil(() -> App.getAdsManager().isRewardedVideoReady(), 5_000);
        // Both counts are taken after the initial loads, so the reloads caused by the purchase
        // flow stand out.
        int interstitials = logs("InterstitialAd");
        int videos = logs("RewardedVideoAd");

        slideDrawer(activity, true);
        drawerItem(activity, R.string.label_remove_ads_forever).performClick();
        slideDrawer(activity, false);
        // The rewarded reload is the last effect of the cancelled flow, so waiting for it lets the
        // other counts settle.
        Host.runUntil(() -> logs("RewardedVideoAd") > videos, 5_000);
        // The cancel message is the first line logged under BillingClient in this test.
        assertEquals("Purchase flow for remove_ads cancelled", ShadowLog.getLogsForTag("BillingClient").get(0).msg);
        // The cancelled flow is a purchase-state change: both ads load again.
        assertEquals(interstitials + 1, logs("InterstitialAd"));
        assertEquals(videos + 1, logs("RewardedVideoAd"));
        assertFalse(App.getBillingManager().isAdsRemoved());
        slideDrawer(activity, true);
        assertTrue(shown(activity, R.string.label_remove_ads_for_two_hours));
        assertTrue(shown(activity, R.string.label_remove_ads_forever));
    }

    @Test
    public void boughtRemoveAdsHidesBothItemsAndLoadsNoAd() throws Exception {
        // The purchase is added before the app starts, so it is already there when the app first
        // asks for purchases.
        BillingClient.addPurchaseForTest("remove_ads");
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        // Idling lets the billing callbacks posted during setup run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(App.getBillingManager().isAdsRemoved());
        slideDrawer(activity, true);
        assertFalse(shown(activity, R.string.label_remove_ads_for_two_hours));
        assertFalse(shown(activity, R.string.label_remove_ads_forever));
        // Not one line under either ad tag: with ads removed, no load was ever started.
        assertEquals(0, logs("InterstitialAd") + logs("RewardedVideoAd"));
        assertFalse(App.getAdsManager().isInterstitialReady() || App.getAdsManager().isRewardedVideoReady());
    }

    /** Robolectric makes a new App for each test, but the enum keeps the first one's preferences. */
    private static SharedPreferences freshRatePopup() throws Exception {
        // Rebinds the enum to the current App's "SharedPreferences" file and clears its in-memory
        // popupShown flag. The preferences are returned so the caller can seed the counter or read
        // the stored flag.
        SharedPreferences preferences = App.getInstance().getSharedPreferences("SharedPreferences", 0);
        Field field = RatePopupManager.class.getDeclaredField("preferences");
        field.setAccessible(true);
        field.set(RatePopupManager.Instance, preferences);
        field = RatePopupManager.class.getDeclaredField("popupShown");
        field.setAccessible(true);
        field.set(RatePopupManager.Instance, false);
        return preferences;
    }

    private static RateAppPopupFragment popup(MainActivity activity) {
        RateAppPopupFragment popup = find(activity, RateAppPopupFragment.class);
        // A fragment still listed but no longer added counts as closed, so a dismissed popup reads
        // as null.
        return popup != null && popup.isAdded() ? popup : null;
    }

    @Test
    public void theTwentyFifthCastBringsThePopupOnResumeOnceAndFiveStarsOpenTheStore() throws Exception {
        File photo = media("photo.jpg", "-f", "lavfi", "-i", "testsrc=size=64x48", "-frames:v", "1");
        Host.setUp(folder.getRoot());
        // The counter starts at 24, so the one cast below is the 25th.
        freshRatePopup().edit().putInt(".CURRENT_COUNTER_KEY", 24).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The counter alone doesn't bring the popup at start.
        assertNull(popup(activity));

        // The image is played without a prior connection, so the app opens the route chooser and
        // picking a route both connects and casts.
        activity.playMedia(ImageItem2.fromFile(photo));
        pickReceiver(activity);
        Host.runUntil(() -> App.getCastManager().getCurrentMedia().isPresent(), 10_000);
        // The popup is checked on resume, so a pause and resume brings it after the cast.
        controller.pause().resume();
        Host.runUntil(() -> popup(activity) != null, 5_000);
        // Everything logged so far is marked, so only events from the rating tap are compared.
        int mark = eventsFrom(0).size();
        ViewGroup stars = popup(activity).getView().findViewById(R.id.rating_bar);
        // Child 4 of the rating bar is the fifth star.
        stars.getChildAt(4).performClick();
        // The popup closes itself after a delay, which this half second of idle time lets pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertNull(popup(activity));
        assertEquals(Uri.parse("market://details?id=com.vicast"), shadowOf(activity).getNextStartedActivity().getData());
        assertEquals(Arrays.asList("app_rate stars_count=5"), eventsFrom(mark));
        // A second pause and resume shows nothing: the popup comes only once.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(popup(activity));
    }

    @Test
    public void aLowRatingThanksAndDontAskAgainLogsNothingAndBothAreStored() throws Exception {
        Host.setUp(folder.getRoot());
        SharedPreferences preferences = freshRatePopup();
        // Seeded at 25, the counter already qualifies, so the popup shows at start without any
        // cast.
        preferences.edit().putInt(".CURRENT_COUNTER_KEY", 25).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Host.runUntil(() -> popup(activity) != null, 5_000);
        int mark = eventsFrom(0).size();
        ((ViewGroup) popup(activity).getView().findViewById(R.id.rating_bar)).getChildAt(1).performClick();
        // The user leaves the app before the popup closes itself.
        controller.pause().stop();
        // The popup still closes and thanks the user even though the activity was paused and
        // stopped first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(popup(activity));
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        // Two stars open no store page.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Child 1 of the rating bar is the second star, so stars_count=2 is logged.
        assertEquals(Arrays.asList("app_rate stars_count=2"), eventsFrom(mark));
        // The low rating still stores the flag that the popup has been shown.
        assertTrue(preferences.getBoolean(".RATE_POPUP_DIALOG_SHOWN_KEY", false));
        controller.restart().resume();
        // The mark is moved past any events from the restart.
        mark = eventsFrom(0).size();

        // A new process (the in-memory guard gone) that has not stored the flag shows it again.
        preferences.edit().remove(".RATE_POPUP_DIALOG_SHOWN_KEY").commit();
        // Clearing the in-memory guard as well stands for the new process.
        freshRatePopup();
        controller.pause().resume();
        Host.runUntil(() -> popup(activity) != null, 5_000);
        popup(activity).getView().findViewById(R.id.dont_ask_me_again).performClick();
        Host.runUntil(() -> popup(activity) == null, 5_000);
        // Choosing don't ask again logs no analytics event.
        assertEquals(Collections.emptyList(), eventsFrom(mark));
        assertTrue(preferences.getBoolean(".RATE_POPUP_DIALOG_SHOWN_KEY", false));
        // With the in-memory guard cleared once more, only the stored flag keeps the popup from
        // showing on the next resume.
        freshRatePopup();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(popup(activity));
    }

    @Test
    public void pageIntentEachCastKindAndTranscodingModeReachFirebase() throws Exception {
        File song = media("song.mp3", "-f", "lavfi", "-i", "sine=duration=1", "-c:a", "libmp3lame");
        File photo = media("photo.jpg", "-f", "lavfi", "-i", "testsrc=size=64x48", "-frames:v", "1");
        File plain = clip("plain.mp4", "libx264", "aac");
        File ac3 = clip("ac3.mp4", "libx264", "ac3");
        File mpeg4 = clip("mpeg4.mp4", "mpeg4", "aac");
        Host.setUp(folder.getRoot());
        // The mark is taken before the activity starts, so the page_open and app_open events are
        // compared too.
        int mark = eventsFrom(0).size();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(song))).setup().get();
        // The ACTION_VIEW intent plays the song, so picking a route casts it and logs the
        // local_audio event.
        pickReceiver(activity);
        Host.runUntil(() -> App.getCastManager().getCurrentMedia().isPresent(), 10_000);

        // Each cast logs one event. File items are local and served http URIs are remote, and each
        // video's codecs pick the transcoding event.
        cast(activity, ImageItem2.fromFile(photo));
        for (File video : new File[] {plain, ac3, mpeg4}) {
            cast(activity, VideoItem2.fromFile(video));
        }
        cast(activity, AudioItem2.fromUri(served(song), "song.mp3", "audio/mpeg"));
        cast(activity, ImageItem2.fromUri(served(photo), "photo.jpg", "image/jpeg"));
        for (File video : new File[] {plain, ac3, mpeg4}) {
            cast(activity, VideoItem2.fromUri(served(video), video.getName(), "video/mp4"));
        }

        assertEquals(Arrays.asList(
                "page_open screen_name=MainActivityPage",
                "app_open app_open_action=android.intent.action.VIEW",
                "local_audio audio_extension=mp3",
                "local_image",
                "local_video_without_transcoding",
                "local_video_audio_only_transcoding",
                "local_video_full_transcoding",
                "remote_audio",
                "remote_image",
                "remote_video_without_transcoding",
                "remote_video_audio_only_transcoding",
                "remote_video_full_transcoding"), eventsFrom(mark));
    }

    /** A successful sign-in result: the app opens the Drive picker, started here as the system would. */
    private static Activity drivePicker(MainActivity activity) throws Exception {
        // Request code 0 with RESULT_OK stands for the sign-in result. The app answers with an
        // intent sender for the Drive picker under request code 1.
        activity.onActivityResult(0, Activity.RESULT_OK, new Intent());
        Host.runUntil(() -> shadowOf(activity).getLastIntentSenderRequest() != null, 5_000);
        assertEquals(1, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // Sending the request starts its activity; the App's shadow records it, and it is built
        // here as a real activity.
        shadowOf(activity).getLastIntentSenderRequest().send();
        Intent intent = shadowOf(App.getInstance()).getNextStartedActivity();
        return Robolectric.buildActivity(OpenFileActivity.class, intent).setup().get();
    }

    @Test
    public void aPickedDriveImageIsCastAndThePickerOffersImagesOnly() throws Exception {
        // The picture and the song are both made in files/drive, so the picker listing only the
        // picture shows that it offers images only.
        File drive = new File(App.getInstance().getFilesDir(), "drive");
        drive.mkdirs();
        media(new File(drive, "picture.jpg"), "-f", "lavfi", "-i", "testsrc=size=64x48", "-frames:v", "1");
        media(new File(drive, "song.mp3"), "-f", "lavfi", "-i", "sine=duration=1", "-c:a", "libmp3lame");
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        connect(activity);
        int mark = eventsFrom(0).size();

        Activity picker = drivePicker(activity);
        assertEquals(Arrays.asList("picture.jpg"), Host.rowsShown(picker.getWindow().getDecorView()));
        // The picker's list is the first child of its content view.
        ListView files = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        files.performItemClick(files.getChildAt(0), 0, 0);
        // The picker's result is handed back under request code 1, the code the app gave the
        // picker.
        activity.onActivityResult(1, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Host.runUntil(() -> App.getCastManager().getCurrentMedia().isPresent(), 10_000);

        MediaItem cast = App.getCastManager().getCurrentMedia().get();
        assertEquals("picture.jpg", cast.getTitle());
        // A picked Drive image is logged as local_image.
        assertEquals(Arrays.asList("local_image"), eventsFrom(mark));
    }

    @Test
    public void aCancelledPickDoesNothingAndAFailedSignInClosesTheActivity() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        connect(activity);
        int mark = eventsFrom(0).size();
        drivePicker(activity);

        // Cancelling the picker under request code 1 casts nothing, logs nothing and leaves the
        // activity open.
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(App.getCastManager().getCurrentMedia().isPresent());
        assertEquals(0, eventsFrom(mark).size());
        assertFalse(activity.isFinishing());

        // Cancelling under request code 0, the sign-in, finishes the activity.
        activity.onActivityResult(0, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
