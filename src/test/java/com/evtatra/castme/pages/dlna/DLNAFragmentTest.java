/*
 * Drives the DLNA screen of MainActivity under Robolectric, against a media server that Host.setUp
 * serves from a temporary folder. Each test writes files with file, then calls start, then opens
 * the screen from the drawer. It then clicks rows by title and waits with Host.runUntil until the
 * row texts match. An item row reads as its title, " | ", its mime type and its size, while folder
 * and device rows show only a title. Tests that connect a cast session rely on the After method to
 * disconnect it.
 */
package com.evtatra.castme.pages.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.evtatra.castme.App;
import com.evtatra.castme.host.Host;
import com.evtatra.castme.media.playback.AudioItem2;
import com.evtatra.castme.media.playback.ImageItem2;
import com.evtatra.castme.media.playback.MediaItem;
import com.evtatra.castme.pages.MainActivity;
import com.vicast.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.support.model.item.AudioItem;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The DLNA screen, opened from the drawer, over the stand-in media server sharing a folder. */
@RunWith(RobolectricTestRunner.class)
public class DLNAFragmentTest {
    /**
     * The device row's text as rows reports it, and the title that click matches to open the
     * server.
     */
    private static final String SERVER = "Media server on this machine";
    /**
     * The bound passed to every Host.runUntil wait in this class.
     */
    private static final long WAIT = 20_000;

    /**
     * A fresh root for each test. Files written into it before start are what the server lists,
     * and files written later show up after a reload.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by start; every helper reads its views through it, so start must come first in each
     * test.
     */
    private MainActivity activity;

    /**
     * Makes any missing parent folders, then writes three bytes, which is why every item row in
     * these tests ends in "3 B".
     */
    private void file(String path) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1, 2, 3});
    }

    /**
     * The folder goes to Host before the activity is built, created and resumed by setup().
     */
    private void start() throws Exception {
        Host.setUp(folder.getRoot());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Finds views under the drawer's items container whose text is the label, and clicks the first
     * match's parent. If no view has that text, found.get(0) throws.
     */
    private void drawer(int label) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.items_container).findViewsWithText(found, activity.getString(label),
                View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
    }

    /**
     * Null while the DLNA screen is not shown; tests wait for null to know the screen was left.
     */
    private ListView list() {
        return activity.findViewById(R.id.dlna_items_list);
    }

    /**
     * Falls back to an empty list when the list view is gone, so waiting for no rows also works
     * off the screen.
     */
    private List<String> rows() {
        return list() == null ? Collections.emptyList() : Host.rowsShown(list());
    }

    /**
     * With no arguments it waits for an empty list. The assert after the wait reports the mismatch
     * if the wait ran out before the rows matched.
     */
    private void waitForRows(String... expected) throws Exception {
        Host.runUntil(() -> rows().equals(Arrays.asList(expected)), WAIT);
        assertEquals(Arrays.asList(expected), rows());
    }

    /** Waits until the listed server is described, as a click before that only says "still loading". */
    private void waitForDescribed() throws Exception {
        // Takes adapter item 0 as a DeviceItem, so it only works while the device list is shown
        // with the server first.
        Host.runUntil(() -> ((DeviceItem) list().getAdapter().getItem(0)).getDevice().isFullyHydrated(), WAIT);
    }

    /** Opens the DLNA screen from the drawer and waits for the server's row, described. */
    private void openDlna() throws Exception {
        drawer(R.string.label_dlna);
        waitForRows(SERVER);
        waitForDescribed();
        // Also proves the drawer click switched the action bar title to the DLNA label.
        assertEquals(activity.getString(R.string.label_dlna), activity.getSupportActionBar().getTitle().toString());
    }

    /**
     * Compares only the text before " | ", so "song" matches the row "song | audio/mpeg, 3 B". It
     * clicks child view i, which assumes row i is laid out as child i.
     */
    private void click(String title) {
        List<String> shown = rows();
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).split(" \\| ")[0].equals(title)) {
                list().performItemClick(list().getChildAt(i), i, 0);
                return;
            }
        }
        // Lists the rows shown, so a failing click says what was there instead.
        throw new AssertionError(title + " not in " + shown);
    }

    /**
     * Binds AndroidUpnpServiceImpl in the test application to reach its registry and control
     * point. The one-element array lets the anonymous connection hand the binder back, and the
     * wait keeps the method from returning before onServiceConnected ran.
     */
    private AndroidUpnpService bindUpnp() throws Exception {
        AndroidUpnpService[] bound = new AndroidUpnpService[1];
        Application app = RuntimeEnvironment.getApplication();
        app.bindService(new Intent(app, AndroidUpnpServiceImpl.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = (AndroidUpnpService) service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        Host.runUntil(() -> bound[0] != null, WAIT);
        return bound[0];
    }

    /**
     * Sends the same broadcast the system sends when Wi-Fi changes state, with state as its extra.
     */
    private void wifi(int state) {
        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, state));
    }

    /**
     * Null when the cast manager holds no current media.
     */
    private MediaItem currentMedia() {
        return App.getCastManager().getCurrentMedia().orNull();
    }

    /** Ends a cast session so the next test's cast stand-in starts without one. */
    @After
    public void disconnect() throws Exception {
        // The cast manager may be null, as in tests that never built it, and disconnecting is only
        // done for a live session.
        if (App.getCastManager() != null && App.getCastManager().isConnected()) {
            App.getCastManager().disconnect();
            Host.runUntil(() -> true, 0);
        }
    }

    @Test
    public void listsTheServerOnceAndFollowsDevicesComingAndGoing() throws Exception {
        start();
        openDlna();
        AndroidUpnpService upnp = bindUpnp();
        // The row shows from discovery on; the registry holds the server once it is described.
        Host.runUntil(() -> !upnp.getRegistry().getDevices().isEmpty(), WAIT);

        // Removing every remote device must empty the list. The search that follows must find the
        // server again, showing that the list follows the registry both ways.
        upnp.getRegistry().removeAllRemoteDevices();
        waitForRows();
        upnp.getControlPoint().search();
        waitForRows(SERVER);

        // Opened again, the screen lists the device the registry knows; a search finds nothing new.
        drawer(R.string.label_videos);
        // Leaving for the videos page and waiting for the list to vanish ensures openDlna builds a
        // new screen.
        Host.runUntil(() -> list() == null, WAIT);
        openDlna();
    }

    @Test
    public void browsesFoldersByTitleAndBackWalksUpToTheDevicesThenLeaves() throws Exception {
        file("Music/b.mp3");
        file("Music/A.mp3");
        file("Music/d.mp3");
        file("Music/C.mp3");
        file("Music/Live/e.mp3");
        file("zeta.mp4");
        file("Pictures/p.jpg");
        start();
        openDlna();

        // Folders come first; items are sorted by title ignoring case, giving A, b, C, d. Titles
        // drop the file extension.
        click(SERVER);
        waitForRows("Music", "Pictures", "zeta | video/mp4, 3 B");
        click("Music");
        waitForRows("Live", "A | audio/mpeg, 3 B", "b | audio/mpeg, 3 B", "C | audio/mpeg, 3 B", "d | audio/mpeg, 3 B");
        click("Live");
        waitForRows("e | audio/mpeg, 3 B");

        // Each Back climbs one folder level. At the device list Back still leaves the activity
        // running, and only the next Back finishes it.
        activity.onBackPressed();
        waitForRows("Live", "A | audio/mpeg, 3 B", "b | audio/mpeg, 3 B", "C | audio/mpeg, 3 B", "d | audio/mpeg, 3 B");
        activity.onBackPressed();
        waitForRows("Music", "Pictures", "zeta | video/mp4, 3 B");
        activity.onBackPressed();
        waitForRows(SERVER);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeviceNotYetDescribedShowsStillLoading() throws Exception {
        file("a.mp3");
        start();
        // A listener ahead of the screen's holds the device's description back.
        CountDownLatch described = new CountDownLatch(1);
        // This listener is added before the screen opens, and it blocks in remoteDeviceAdded until
        // the latch is counted down.
        bindUpnp().getRegistry().addListener(new DefaultRegistryListener() {
            @Override
            public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
                try {
                    described.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        drawer(R.string.label_dlna);
        waitForRows(SERVER);

        // Clicking the undescribed device shows the still-loading toast and leaves the rows as
        // they were.
        click(SERVER);
        assertEquals(activity.getString(R.string.info_still_loading), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(SERVER), rows());

        described.countDown();
        waitForDescribed();
        click(SERVER);
        waitForRows("a | audio/mpeg, 3 B");
        // One toast in all means the second click, made after the description, showed none.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void openingAnItemCastsItsFirstResourceAndEntriesWithoutOneAreIgnored() throws Exception {
        file("Music/song.mp3");
        file("photo.png");
        // A real video, as casting it probes its streams.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=5",
                "-t", "1", "-pix_fmt", "yuv420p", new File(folder.getRoot(), "clip.mp4").getPath())
                .inheritIO().start().waitFor());
        start();
        openDlna();
        click(SERVER);
        // The clip row is checked by title alone, as its size is not the fixed three bytes.
        Host.runUntil(() -> rows().size() == 3, WAIT);
        assertEquals(Arrays.asList("Music", "clip", "photo | image/png, 3 B"),
                Arrays.asList(rows().get(0), rows().get(1).split(" \\| ")[0], rows().get(2)));
        click("Music");
        waitForRows("song | audio/mpeg, 3 B");

        // No receiver is connected yet: playMedia opens the route chooser, then casts the item.
        click("song");
        // The route chooser shows up as a second fragment beside the DLNA screen's.
        Host.runUntil(() -> activity.getSupportFragmentManager().getFragments().size() > 1, WAIT);
        DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(1);
        ListView routes = chooser.getDialog().findViewById(R.id.mr_chooser_list);
        Host.runUntil(() -> routes.getChildCount() > 0, WAIT);
        // Picks the first receiver; the cast then goes ahead with the song.
        routes.performItemClick(routes.getChildAt(0), 0, 0);
        Host.runUntil(() -> currentMedia() != null && !App.getCastManager().isLoading(), WAIT);
        MediaItem song = currentMedia();
        assertTrue(song instanceof AudioItem2);
        assertEquals("song", song.getTitle());
        assertEquals("audio/mpeg", song.getMimeType());
        // The item is served over loopback on any port, at a path that mirrors the shared folder.
        assertTrue(song.getUri().toString().matches("http://127\\.0\\.0\\.1:[0-9]+/Music/song\\.mp3"));
        String server = song.getUri().toString().replace("/Music/song.mp3", "");

        // An entry without a resource starts no cast.
        DlnaEntry entry = (DlnaEntry) list().getAdapter().getItem(0);
        ((ItemAdapter) list().getAdapter()).add(new DlnaEntry(activity.getResources(), 0, entry.getService(),
                new AudioItem("Music/none", "Music", "none")));
        waitForRows("song | audio/mpeg, 3 B", "none");
        click("none");
        // Nothing starts loading and the current media is still the song, so the entry was
        // ignored.
        assertFalse(App.getCastManager().isLoading());
        assertEquals(song, currentMedia());

        activity.onBackPressed();
        Host.runUntil(() -> rows().size() == 3, WAIT);
        click("photo");
        // Compares by reference, waiting until the current media is a new object.
        Host.runUntil(() -> currentMedia() != song, WAIT);
        MediaItem photo = currentMedia();
        assertTrue(photo instanceof ImageItem2);
        assertEquals("image/png", photo.getMimeType());
        assertEquals(server + "/photo.png", photo.getUri().toString());

        click("clip");
        Host.runUntil(() -> currentMedia() != photo, WAIT);
        MediaItem clip = currentMedia();
        assertEquals(MediaItem.MediaType2.Video, clip.getKind());
        assertEquals("video/mp4", clip.getMimeType());
        assertEquals(server + "/clip.mp4", clip.getUri().toString());
    }

    @Test
    public void aFailedBrowseShowsOneWarningRowWithTheMessage() throws Exception {
        file("Gone/a.mp3");
        file("b.mp3");
        start();
        openDlna();
        click(SERVER);
        waitForRows("Gone", "b | audio/mpeg, 3 B");

        // The folder is removed after it was listed, so browsing it now fails on the server's
        // side.
        Files.delete(new File(folder.getRoot(), "Gone/a.mp3").toPath());
        Files.delete(new File(folder.getRoot(), "Gone").toPath());
        click("Gone");
        // The failure becomes a single row: the folder-error label, then " | " and the error's
        // message.
        waitForRows(activity.getString(R.string.info_errorlist_folders)
                + " | Error: 501 Action failed: No such container: Gone (HTTP response was: 500 Internal Server Error)");
    }

    @Test
    public void wifiOffWarnsAndEmptiesTheListsAndWifiOnRescansAndReloads() throws Exception {
        file("Music/a.mp3");
        start();
        openDlna();
        // Looked up once and checked after each Wi-Fi change.
        View warning = activity.findViewById(R.id.wifi_warning);
        click(SERVER);
        waitForRows("Music");
        click("Music");
        waitForRows("a | audio/mpeg, 3 B");

        // With Wi-Fi off the open folder's list empties and the warning shows.
        wifi(WifiManager.WIFI_STATE_DISABLED);
        waitForRows();
        assertEquals(View.VISIBLE, warning.getVisibility());

        // Written while Wi-Fi is off, so the new row proves that turning Wi-Fi on reloads the open
        // folder rather than the device list.
        file("Music/b.mp3");
        wifi(WifiManager.WIFI_STATE_ENABLED);
        waitForRows("a | audio/mpeg, 3 B", "b | audio/mpeg, 3 B");
        assertEquals(View.GONE, warning.getVisibility());
        // Two Backs go from Music to the server's top level, then to the devices.
        activity.onBackPressed();
        activity.onBackPressed();
        waitForRows(SERVER);

        // At the device list, turning Wi-Fi off and on again empties the list and rescans it.
        wifi(WifiManager.WIFI_STATE_DISABLED);
        waitForRows();
        wifi(WifiManager.WIFI_STATE_ENABLED);
        waitForRows(SERVER);

        // Leaving the screen ends it, and its Wi-Fi receiver with it.
        drawer(R.string.label_browse_device);
        Host.runUntil(() -> list() == null, WAIT);
        // No receiver left for the Wi-Fi action shows the screen unregistered its own receiver.
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)).isEmpty());
    }
}
