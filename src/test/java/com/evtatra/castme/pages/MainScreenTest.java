/*
 * Starts MainActivity, through the Recorder subclass, on media that ffmpeg makes in a temporary
 * folder. Tests drive the drawer, the library screens and intents from other apps, and read the
 * screen as lists of visible texts. Robolectric runs queued main-thread work only when told, so
 * the helpers idle or step the looper and draw the window, and Host.runUntil waits for loads that
 * finish later. Tests that change static state restore it in finally or by disconnecting: the Play
 * Services status, the billing purchases and the cast session.
 */
package com.evtatra.castme.pages;

import static org.junit.Assert.*;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingClient;
import com.bumptech.glide.request.Request;
import com.evtatra.castme.App;
import com.evtatra.castme.host.Host;
import com.evtatra.castme.media.playback.MediaItem;
import com.evtatra.castme.pages.widget.RouteChooserDialog;
import com.evtatra.castme.ui.screens.image.ImageScreen;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.vicast.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The main screen, the library screens and media from other apps, used from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final Intent MAIN = new Intent(Intent.ACTION_MAIN);
    /**
     * Months count from 0 here, so 2 is March: 7 March 2024 at 10:00 local time, the "Thu, 7 Mar
     * 2024" header.
     */
    private static final long DAY = new GregorianCalendar(2024, 2, 7, 10, 0).getTimeInMillis();
    private static final String[] IMAGE = {"-f", "lavfi", "-i", "testsrc=size=64x64", "-frames:v", "1"};
    /**
     * Three seconds at 5 frames a second, which the screens show as "0:03". The yuv420p pixel
     * format is forced on the output.
     */
    private static final String[] VIDEO = {"-f", "lavfi", "-i", "testsrc=size=64x64:rate=5", "-t", "3", "-pix_fmt", "yuv420p"};
    private static final String[] SONG = {"-f", "lavfi", "-i", "sine=d=1"};

    /** MainActivity, noting each item handed to playMedia. */
    public static class Recorder extends MainActivity {
        /**
         * Items are kept in call order, so played.get(0) is the first one handed to playMedia.
         */
        final List<MediaItem> played = new ArrayList<>();

        @Override
        public void playMedia(MediaItem item) {
            // The item is recorded before super runs, so even an item that playMedia then refuses
            // is listed.
            played.add(item);
            super.playMedia(item);
        }
    }

    private static File make(File folder, String path, long modified, String... input) throws Exception {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(input));
        command.add(file.getPath());
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        // The modification time is set after ffmpeg has written the file, since writing would
        // otherwise replace it.
        file.setLastModified(modified);
        return file;
    }

    private File make(String path, String... input) throws Exception {
        return make(folder.getRoot(), path, DAY, input);
    }

    private static Recorder start(Intent intent) throws Exception {
        // Idling after setup runs the dialogs and fragment transactions posted during startup
        // before the test looks.
        Recorder activity = Robolectric.buildActivity(Recorder.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Lets the drawer's slide end: time passes and the window is drawn. */
    private static void settle(MainActivity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Five rounds of 200 ms give one simulated second. Drawing each time lets the drawer's
        // slide advance as it would on a screen. The one bitmap is reused as the target.
        for (int i = 0; i < 5; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            decor.draw(new Canvas(bitmap));
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view, INVISIBLE or GONE, drops its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        } else if (view instanceof TextView) {
            // A TextView's own text is taken and its children aren't visited; a Button is a
            // TextView, which is why dialog buttons such as "OK" appear.
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static List<String> dialogTexts() {
        // The latest dialog is read even if it has already been dismissed.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Clicks the first row of the list that shows the text. */
    private static void click(ViewGroup list, String text) {
        int row = 0;
        // Some row must show the text: past the last child, getChildAt gives null and texts
        // throws.
        while (!texts(list.getChildAt(row)).contains(text)) {
            row++;
        }
        list.getChildAt(row).performClick();
        idle();
    }

    private static void back(MainActivity activity) {
        activity.onBackPressed();
        idle();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the drawer with the toolbar's button and clicks the item. */
    private static void drawer(MainActivity activity, String item) {
        Shadows.shadowOf(activity).clickMenuItem(android.R.id.home);
        // The slide must end before the items can be clicked; the second settle lets the drawer
        // close again.
        settle(activity);
        click(activity.findViewById(R.id.items_container), item);
        settle(activity);
    }

    /** Each row of the drawer: its text, or "gone" while it is hidden. */
    private static List<String> drawerRows(MainActivity activity) {
        ViewGroup items = activity.findViewById(R.id.items_container);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            // A GONE row reads "gone". An INVISIBLE row or a separator without text reads "".
            rows.add(item.getVisibility() == View.GONE ? "gone" : String.join("", texts(item)));
        }
        return rows;
    }

    private static ViewGroup list(MainActivity activity, int id, int rows) throws Exception {
        ViewGroup list = activity.findViewById(id);
        // Waits until at least that many rows show; more are accepted, and the caller checks the
        // exact list.
        Host.runUntil(() -> Host.rowsShown(list).size() >= rows, 10_000);
        return list;
    }

    /** Waits for Glide, which keeps its request in the view's tag, to put the picture in. */
    private static boolean loaded(ImageView view) throws Exception {
        Host.runUntil(() -> view.getTag() instanceof Request && ((Request) view.getTag()).isComplete(), 10_000);
        // Re-reading after the wait gives false rather than passing when the request never
        // completed.
        return ((Request) view.getTag()).isComplete();
    }

    private static String title(MainActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private static WebView policyPage() {
        // Gives null once the latest dialog is no longer showing, which the tests read as no
        // policy shown.
        return ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog().findViewById(R.id.html_content) : null;
    }

    @Test
    public void theDrawerListsItsItemsAndEachOpensItsScreenOrActionAndCloses() throws Exception {
        Host.setUp(folder.getRoot());
        MainActivity activity = start(MAIN);
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        Shadows.shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(activity);
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        // The twelve rows include two "" separators between the screens, the ad items and the
        // settings group.
        assertEquals(Arrays.asList("Camera", "Videos", "Music", "Images", "Media servers (DLNA)", "Browse device", "",
                "Remove ads for two hours", "Remove ads forever", "", "Settings", "Privacy policy"), drawerRows(activity));

        // Pairs of drawer text and the expected fragment's simple class name, read two at a time.
        // Camera comes last, so the loop ends back on the start screen.
        String[] screens = {"Videos", "VideoScreen", "Music", "MusicScreen", "Images", "ImageScreen",
                "Media servers (DLNA)", "DLNAFragment", "Browse device", "BrowseScreen", "Camera", "CameraGalleryScreen"};
        for (int i = 0; i < screens.length; i += 2) {
            drawer(activity, screens[i]);
            assertEquals(screens[i + 1], activity.getSupportFragmentManager().findFragmentById(R.id.fragments_container)
                    .getClass().getSimpleName());
            assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        }
        drawer(activity, "Settings");
        assertEquals(SettingsActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The policy dialog from startup is dismissed first, so policyPage then sees the one this
        // drawer item opens.
        ShadowDialog.getLatestDialog().dismiss(); // the policy shown at the start
        drawer(activity, "Privacy policy");
        assertEquals("file:///android_asset/privacy_policy.html", Shadows.shadowOf(policyPage()).getLastLoadedUrl());
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));

        drawer(activity, "Remove ads for two hours");
        assertTrue(App.getAdsManager().hasRecentReward());
        drawer(activity, "Remove ads forever");
        assertEquals("Purchase flow for remove_ads cancelled", ShadowLog.getLogsForTag("BillingClient").get(0).msg);
        // Rows 7 to 9: after the reward the two-hour item is gone, the forever item stays, and the
        // separator reads "".
        assertEquals(Arrays.asList("gone", "Remove ads forever", ""), drawerRows(activity).subList(7, 10));
        try {
            BillingClient.addPurchaseForTest("remove_ads");
            // Going to Camera through the drawer lets the drawer pick up the purchase, which hides
            // both items and their separator.
            drawer(activity, "Camera");
            assertEquals(Arrays.asList("gone", "gone", "gone"), drawerRows(activity).subList(7, 10));
        } finally {
            // The purchase is cleared even when an assertion fails, so later tests start unpaid.
            BillingClient.clearPurchasesForTest();
        }
    }

    @Test
    public void thePrivacyPolicyShowsOnEveryStartUntilItsOkIsPressed() throws Exception {
        Host.setUp(folder.getRoot());
        start(MAIN);
        assertEquals("file:///android_asset/privacy_policy.html", Shadows.shadowOf(policyPage()).getLastLoadedUrl());
        // Cancelling doesn't count as accepting, so the next start shows the policy again.
        ShadowDialog.getLatestDialog().cancel();
        start(MAIN);
        assertNotNull(policyPage());
        // button1 is the dialog's positive button; only this press stores the acceptance that
        // stops the dialog on the next start.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        start(MAIN);
        assertNull(policyPage());
    }

    @Test
    public void withoutPlayServicesTheErrorAndTheNoServiceScreenShow() throws Exception {
        Host.setUp(folder.getRoot());
        // The status is set before start, since the check runs while the activity starts.
        GoogleApiAvailability.getInstance().setStatusForTesting(ConnectionResult.SERVICE_MISSING);
        try {
            MainActivity activity = start(MAIN);
            assertEquals(Arrays.asList("Media caster needs the casting service, which is not installed on this device.",
                    "OK"), dialogTexts());
            assertEquals(Arrays.asList("The casting service is not available on this device."),
                    texts(activity.findViewById(android.R.id.content)));
        } finally {
            // SUCCESS is restored even on failure, since the status would otherwise carry into
            // later tests.
            GoogleApiAvailability.getInstance().setStatusForTesting(ConnectionResult.SUCCESS);
        }
    }

    @Test
    public void theCameraGalleryShowsDcimNewestFirstByDayAndCastsATap() throws Exception {
        make("DCIM/Camera/VID_1.mp4", VIDEO);
        // IMG_1 is an hour after VID_1 on 7 March, and IMG_2 is a day later, on 8 March.
        // Pictures/elsewhere.jpg is outside DCIM and doesn't show.
        make(folder.getRoot(), "DCIM/Camera/IMG_1.jpg", DAY + 3_600_000, IMAGE);
        make(folder.getRoot(), "DCIM/Camera/IMG_2.jpg", DAY + 86_400_000, IMAGE);
        make("Pictures/elsewhere.jpg", IMAGE);
        Host.setUp(folder.getRoot());
        Recorder activity = start(MAIN);
        ViewGroup grid = list(activity, R.id.items_view, 5);
        // Newest first: the 8 March header and IMG_2, then the 7 March header, IMG_1 at 11:00 and
        // VID_1 at 10:00, whose row shows its duration.
        assertEquals(Arrays.asList("Fri, 8 Mar  2024", "", "Thu, 7 Mar  2024", "", "0:03"), Host.rowsShown(grid));
        assertEquals(View.VISIBLE, grid.getChildAt(4).findViewById(R.id.play_icon_view).getVisibility());

        grid.getChildAt(1).findViewById(R.id.image_view).performClick();
        idle();
        assertTrue(activity.played.get(0).getUri().getPath().endsWith("IMG_2.jpg"));
        // Fragment 0 is the gallery screen; the chooser that playMedia opened sits at index 1.
        RouteChooserDialog chooser = (RouteChooserDialog) activity.getSupportFragmentManager().getFragments().get(1);
        Shadows.shadowOf((ListView) chooser.getView().findViewById(R.id.mr_chooser_list)).performItemClick(0);
        Host.runUntil(() -> App.getCastManager().isPlaying(), 10_000);
        // The menu is rebuilt so the rotate items reflect the image now playing.
        activity.invalidateOptionsMenu();
        assertTrue(Shadows.shadowOf(activity).getOptionsMenu().findItem(R.id.image_rotate_left).isVisible());
        Shadows.shadowOf(activity).clickMenuItem(R.id.image_rotate_left);
        Shadows.shadowOf(activity).clickMenuItem(R.id.image_rotate_right);
        // Each rotate item sends one message on the app's namespace, in the order clicked.
        assertEquals(Arrays.asList("rotateLeft", "rotateRight"), CastContext.getSharedInstance(activity)
                .getSessionManager().getCurrentCastSession().getSentMessages("urn:x-cast:com.vicast"));
        // Disconnecting here keeps the session from leaking into later tests.
        App.getCastManager().disconnect();
        idle();
    }

    @Test
    public void videosAndImagesGroupByFolderAndBackWalksUp() throws Exception {
        make("Movies/b.mp4", VIDEO);
        make("Movies/a.mp4", VIDEO);
        make("Download/c.mp4", VIDEO);
        make("DCIM/Camera/d.mp4", VIDEO);
        make("Pictures/Trips/z.png", IMAGE);
        Host.setUp(folder.getRoot());
        Recorder activity = start(MAIN);
        drawer(activity, "Videos");
        ViewGroup rows = list(activity, R.id.items_list_view, 3);
        // DCIM/Camera/d.mp4 isn't counted, so there are three videos. The folders follow in name
        // order, Download before Movies.
        assertEquals(Arrays.asList("[All videos] (3)", "Download (1)", "Movies (2)"), Host.rowsShown(rows));
        click(rows, "Movies (2)");
        assertEquals("Movies", title(activity));
        // The files are sorted by name, a before b, whatever order they were made in.
        assertEquals(Arrays.asList("a | 0:03 MP4", "b | 0:03 MP4"), Host.rowsShown(rows));
        back(activity);
        assertEquals(3, Host.rowsShown(rows).size());
        // An index change inside a folder shows the new tree from its root, under the screen's title.
        click(rows, "Movies (2)");
        activity.getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
        // A change to the video index while inside Movies reloads the list and returns to the
        // root, so the title goes back to Videos.
        Host.runUntil(() -> "Videos".equals(title(activity)), 10_000);
        assertEquals("Videos", title(activity));
        assertEquals(3, Host.rowsShown(rows).size());
        back(activity);
        // Back at the root leaves the screen, which finishes the activity.
        assertTrue(activity.isFinishing());

        drawer(activity, "Images");
        rows = list(activity, R.id.items_list_view, 2);
        assertEquals(Arrays.asList("[All images] (1)", "Trips (1)"), Host.rowsShown(rows));
        click(rows, "Trips (1)");
        assertEquals("Trips", title(activity));
        // Row 0 in Trips is z.png; the wait confirms its thumbnail finished loading.
        assertTrue(loaded(rows.getChildAt(0).findViewById(R.id.icon_view)));
        back(activity);
        assertEquals("Images", title(activity));
        click(rows, "Trips (1)");
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        Host.runUntil(() -> "Images".equals(title(activity)), 10_000);
        assertEquals("Images", title(activity));
        assertEquals(2, Host.rowsShown(rows).size());
    }

    @Test
    public void musicBrowsesAlbumsArtistsAndFoldersWithAlbumArt() throws Exception {
        make("Music/Rock/one.mp3", "-f", "lavfi", "-i", "sine=d=1", "-metadata", "artist=Ann", "-metadata", "album=Stones");
        // cover.jpg sits beside one.mp3, which gives the Stones album its art.
        make("Music/Rock/cover.jpg", IMAGE);
        make("Music/Pop/two.mp3", "-f", "lavfi", "-i", "sine=d=2", "-metadata", "artist=Bob", "-metadata", "album=Hits");
        Host.setUp(folder.getRoot());
        Recorder activity = start(MAIN);
        drawer(activity, "Music");
        ViewGroup rows = list(activity, R.id.items_list_view, 5);
        // Three grouping rows, then the folders by name; each count is the number of tracks below
        // it.
        assertEquals(Arrays.asList("[All tracks] (2)", "[Artists] (2)", "[Albums] (2)", "Pop (1)", "Rock (1)"),
                Host.rowsShown(rows));
        click(rows, "[Albums] (2)");
        assertEquals(Arrays.asList("Hits (1)", "Stones (1)"), Host.rowsShown(rows));
        click(rows, "Stones (1)");
        // Title from the file name, the artist tag, the one-second length and the extension.
        assertEquals(Arrays.asList("one | Ann | 0:01 | mp3"), Host.rowsShown(rows));
        assertTrue(loaded(rows.getChildAt(0).findViewById(R.id.album_image_view)));
        back(activity);
        // Back steps one level at a time: Stones to [Albums], then to the Music root.
        assertEquals("[Albums]", title(activity));
        back(activity);
        assertEquals("Music", title(activity));
        click(rows, "[Albums] (2)");
        activity.getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        Host.runUntil(() -> "Music".equals(title(activity)), 10_000);
        assertEquals("Music", title(activity));
        assertEquals(5, Host.rowsShown(rows).size());
    }

    @Test
    public void browseDeviceListsDirectoriesFirstThenMediaAndBackGoesUp() throws Exception {
        // Browse device is checked against the public Downloads folder rather than the temporary
        // root, so these files go there.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        make(downloads, "Sub/clip.mp4", DAY, VIDEO);
        make(downloads, "b.png", DAY, IMAGE);
        make(downloads, "a.mp3", DAY, SONG);
        // notes.txt isn't media, so it is not listed.
        Files.write(new File(downloads, "notes.txt").toPath(), new byte[] {1});
        Host.setUp(folder.getRoot());
        Recorder activity = start(MAIN);
        drawer(activity, "Browse device");
        ViewGroup rows = list(activity, R.id.items_list_view, 3);
        // Directories come first, then the media files by name.
        assertEquals(Arrays.asList("Sub", "a.mp3", "b.png"), Host.rowsShown(rows));
        click(rows, "a.mp3");
        click(rows, "b.png");
        click(rows, "Sub");
        assertTrue(title(activity).endsWith("/Download/Sub"));
        click(rows, "clip.mp4");
        // Each tapped file is handed to playMedia with the kind that matches its type.
        assertEquals(Arrays.asList(MediaItem.MediaType2.Audio, MediaItem.MediaType2.Image, MediaItem.MediaType2.Video),
                Arrays.asList(activity.played.get(0).getKind(), activity.played.get(1).getKind(), activity.played.get(2).getKind()));
        back(activity);
        assertEquals(3, Host.rowsShown(rows).size());
        // Back from a screen stacked on top recreates this one's view, which lists the folder again.
        activity.showFragmentMaybeStacked(new ImageScreen(), true);
        settle(activity);
        back(activity);
        settle(activity);
        assertEquals(3, Host.rowsShown(activity.findViewById(R.id.items_list_view)).size());
    }

    @Test
    public void everyLibraryScreenShowsItsEmptyState() throws Exception {
        Host.setUp(folder.getRoot());
        Recorder activity = start(MAIN);
        // Starting with an empty folder, each screen reached from the drawer must come to show its
        // empty view. The screen's name in the assertion tells which one failed.
        for (String screen : new String[] {"Camera", "Videos", "Images", "Music", "Browse device"}) {
            drawer(activity, screen);
            View empty = activity.findViewById(R.id.no_items_view);
            Host.runUntil(() -> empty.getVisibility() == View.VISIBLE, 10_000);
            assertEquals(screen, View.VISIBLE, empty.getVisibility());
        }
    }

    @Test
    public void theRepositoriesReloadOnThePermissionResultAndOnIndexChanges() throws Exception {
        File video = make("Movies/a.mp4", VIDEO);
        File firstSong = make("Music/a.mp3", SONG);
        File firstImage = make("Pictures/a.png", IMAGE);
        Host.setUp(folder.getRoot());
        Recorder activity = start(MAIN);
        // All three libraries must hold the first files before the new ones are made, so the
        // reload below is what finds them.
        Host.runUntil(() -> App.getVideoLibrary().getVideoByPath(video.getPath()).isPresent()
                && App.getAudioRepository().findByPath(firstSong.getPath()).isPresent()
                && App.getImageRepository().findByPath(firstImage.getPath()).isPresent(), 10_000);
        File song = make("Music/b.mp3", SONG);
        File image = make("Pictures/c.png", IMAGE);

        // A granted read permission under request code 1 reloads the audio and image repositories.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Host.runUntil(() -> App.getAudioRepository().findByPath(song.getPath()).isPresent()
                && App.getImageRepository().findByPath(image.getPath()).isPresent(), 10_000);
        assertEquals("b.mp3", App.getAudioRepository().findById("3").get().getTitle());
        assertEquals("c.png", App.getImageRepository().findById("5").get().getTitle());

        File added = make("Movies/d.mp4", VIDEO);
        // The video library does not see a file made after its load until the index reports a
        // change.
        assertFalse(App.getVideoLibrary().getVideoByPath(added.getPath()).isPresent());
        activity.getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
        Host.runUntil(() -> App.getVideoLibrary().getVideoByPath(added.getPath()).isPresent(), 10_000);
        assertEquals("d.mp4", App.getVideoLibrary().getVideoById("2").get().getTitle());
    }

    private static Intent view(Uri uri, String type) {
        // A null type leaves the intent's type unset, so the app has only the URI to go by.
        return new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type);
    }

    /** The one item the intent handed to playMedia, for which the route chooser came up. */
    private static List<Object> played(Intent intent) throws Exception {
        // The intent must lead to exactly one playMedia call, with the route chooser at fragment
        // index 1. The list holds the item, then its URI, title, MIME type and kind, so callers
        // compare either the item itself or items 1 to 4.
        Recorder activity = start(intent);
        assertEquals(1, activity.played.size());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof RouteChooserDialog);
        MediaItem item = activity.played.get(0);
        return Arrays.asList(item, item.getUri(), item.getTitle(), item.getMimeType(), item.getKind());
    }

    @Test
    public void mediaFromOtherAppsGoesToPlayMediaAsTheIndexedItemOrOneMadeFromTheUri() throws Exception {
        File indexed = make("Movies/known.mp4", VIDEO);
        File other = make(folder.newFolder("elsewhere"), "other.mkv", DAY, VIDEO);
        // Only Movies is set up, so other.mkv under elsewhere is not indexed.
        Host.setUp(new File(folder.getRoot(), "Movies"));
        Host.runUntil(() -> App.getVideoLibrary().getVideoByPath(indexed.getPath()).isPresent(), 10_000);

        // A file URI of an indexed video gives the library's own item, the same instance.
        assertSame(App.getVideoLibrary().getVideoByPath(indexed.getPath()).get(), played(view(Uri.fromFile(indexed), null)).get(0));
        // A media store content URI resolves through the id at its end to the library's item.
        assertSame(App.getVideoLibrary().getVideoById("1").get(),
                played(view(Uri.parse("content://media/external/video/media/1"), "video/mp4")).get(0));
        // An unindexed file becomes a new item made from its URI, with the title and MIME type
        // taken from the file name.
        assertEquals(Arrays.asList(Uri.fromFile(other), "other.mkv", "video/x-matroska", MediaItem.MediaType2.Video),
                played(view(Uri.fromFile(other), null)).subList(1, 5));
        Uri link = Uri.parse("http://127.0.0.1:9/music/song.mp3");
        assertEquals(Arrays.asList(link, "song.mp3", "audio/mpeg", MediaItem.MediaType2.Audio),
                played(view(link, null)).subList(1, 5));
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://127.0.0.1:9/pictures/photo.jpg");
        assertEquals(Arrays.asList(Uri.parse("https://127.0.0.1:9/pictures/photo.jpg"), "photo.jpg", "image/jpeg",
                MediaItem.MediaType2.Image), played(share).subList(1, 5));

        Recorder activity = start(view(Uri.parse("https://127.0.0.1:9/pages/about.html"), null));
        assertTrue(activity.played.isEmpty());
        // A link whose extension is not media starts no play and shows the unknown-media dialog.
        assertEquals(Arrays.asList("Unknown media", "This file or link can't be cast.", "OK"), dialogTexts());

        // Without Wi-Fi, playMedia refuses instead of asking for a receiver.
        ConnectivityManager connectivity = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi entry is replaced; it reads as disconnected.
        Shadows.shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        activity = start(view(link, null));
        assertEquals(1, activity.played.size());
        // The only fragment left is the screen itself, so no route chooser was added.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(Arrays.asList("Connect to a Wi-Fi network to cast.", "OK"), dialogTexts());
    }
}
