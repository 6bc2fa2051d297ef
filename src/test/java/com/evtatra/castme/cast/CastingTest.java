/*
 * Drives MainActivity under Robolectric from launch to a cast receiver, after Host.setUp has
 * prepared the environment around the temporary folder. The ffmpeg command line generates the
 * media into that folder, and a loopback HttpServer serves the remote items, holding requests back
 * until a latch opens. Each test starts the activity, picks the receiver in the route chooser and
 * waits through Host.runUntil for the receiver's MediaInfo and player state. It then checks
 * content ids, types and metadata, plus the menu, mini controller, dialogs, notification, wake
 * lock and ad state, with tick advancing the main looper for the app's periodic updates.
 */
package com.evtatra.castme.cast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.*;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.*;
import androidx.mediarouter.app.*;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evtatra.castme.App;
import com.evtatra.castme.host.Host;
import com.evtatra.castme.media.playback.*;
import com.evtatra.castme.pages.*;
import com.evtatra.castme.pages.widget.RouteChooserDialog;
import com.evtatra.castme.util.BackgroundService;
import com.google.android.gms.cast.*;
import com.google.android.gms.cast.framework.*;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.sun.net.httpserver.HttpServer;
import com.vicast.R;

import java.io.File;
import java.lang.reflect.Field;
import java.net.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Casting from the app's start to the stand-in receiver, on media that ffmpeg makes. */
@RunWith(RobolectricTestRunner.class)
public class CastingTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainActivity activity;
    /**
     * Created only by serveFolder; stopWeb shuts it down after each test.
     */
    private HttpServer web;

    /** Makes a media file with ffmpeg from the given inputs and codecs. */
    static File make(File dir, String name, String... args) throws Exception {
        // Creates subfolders such as Music or Pictures under dir. -y overwrites an existing
        // output, and the output path goes last, as ffmpeg expects; a non-zero exit fails the test
        // before any casting starts.
        File out = new File(dir, name);
        out.getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out.getPath());
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return out;
    }

    private File clip(String name, String video, String audio) throws Exception {
        // Two seconds of a 96x64, 10 fps test pattern with a sine tone; the codec pair decides how
        // the app sends the clip to the receiver.
        return make(folder.getRoot(), name, "-f", "lavfi", "-i", "testsrc=size=96x64:rate=10:duration=2",
                "-f", "lavfi", "-i", "sine=duration=2", "-shortest", "-c:v", video, "-c:a", audio);
    }

    private File mp3(String name, int seconds) throws Exception {
        // A sine tone of the given length at 32 kbit/s. The tests use 4 s as a short item and 180
        // s as a long one.
        return make(folder.getRoot(), name, "-f", "lavfi", "-i", "sine=duration=" + seconds, "-b:a", "32k");
    }

    private File jpg() throws Exception {
        // One 320x240 frame, written under Pictures.
        return make(folder.getRoot(), "Pictures/pic.jpg", "-f", "lavfi", "-i", "testsrc=size=320x240", "-frames:v", "1");
    }

    private static String local(File file) {
        return "http://127.0.0.1:1234/" + Uri.encode(file.getPath());
    }

    /** Serves the test folder on 127.0.0.1 once the latch opens; a missing file is a 404. */
    private String serveFolder(CountDownLatch open) throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the base URL. The
        // cached pool keeps requests waiting on the latch from blocking each other.
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.setExecutor(Executors.newCachedThreadPool());
        web.createContext("/", exchange -> {
            try {
                // Holding requests here keeps the app preparing until the test opens the latch. An
                // interrupt or a missing file answers 404 with no body (length -1).
                open.await();
                byte[] body = Files.readAllBytes(new File(folder.getRoot(), exchange.getRequestURI().getPath()).toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (InterruptedException | NoSuchFileException e) {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        web.start();
        return "http://127.0.0.1:" + web.getAddress().getPort() + "/";
    }

    @After
    public void stopWeb() {
        if (web != null) {
            // A delay of 0 stops the server at once.
            web.stop(0);
        }
    }

    private void start(Intent intent) throws Exception {
        Host.setUp(folder.getRoot());
        // setup() takes the activity through create, start and resume before the test interacts
        // with it.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private boolean menuShows(int id) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        // The options menu is null until the activity has created it.
        return menu != null && menu.findItem(id).isVisible();
    }

    private void chooseFromMenu() throws Exception {
        // The item shows up only after discovery finds a route, so the click has to wait for it.
        Host.runUntil(() -> menuShows(R.id.cast_device_available_item), 10_000);
        shadowOf(activity).clickMenuItem(R.id.cast_device_available_item);
        pickReceiver();
    }

    private static View dialogView(FragmentActivity owner, Class<? extends DialogFragment> type) {
        for (Fragment f : owner.getSupportFragmentManager().getFragments()) {
            // Only a fragment whose dialog exists counts; null means the dialog is not showing
            // yet.
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null) {
                return ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        return null;
    }

    /** Waits for the route chooser, checks that it lists the receiver, and picks it. */
    private void pickReceiver() throws Exception {
        // Routes are listed asynchronously, so this waits for both the dialog and at least one
        // row; exactly one row, the receiver, is expected.
        Host.runUntil(() -> dialogView(activity, RouteChooserDialog.class) != null
                && !Host.rowsShown(dialogView(activity, RouteChooserDialog.class)).isEmpty(), 10_000);
        View chooser = dialogView(activity, RouteChooserDialog.class);
        assertEquals(Collections.singletonList("Cast receiver"), Host.rowsShown(chooser));
        ListView list = chooser.findViewById(R.id.mr_chooser_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Connecting is asynchronous as well, so the caller continues only once the session
        // reports connected.
        Host.runUntil(() -> session() != null && session().isConnected(), 10_000);
    }

    private CastSession session() {
        return CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager()
                .getCurrentCastSession();
    }

    private RemoteMediaClient receiver() {
        return session().getRemoteMediaClient();
    }

    /** Runs the app's once-a-second look at the receiver. */
    private static void tick() {
        // idleFor moves the paused main looper's clock forward and runs the tasks that fall due
        // within that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits until the receiver has fetched media other than before, and checks that it plays. */
    private MediaInfo played(MediaInfo before) throws Exception {
        // Comparing by reference notices a change as soon as the receiver reports another
        // MediaInfo object, and the 60 s limit leaves room for transcoding. Waiting out buffering
        // means the state checked next has settled.
        Host.runUntil(() -> receiver().getMediaInfo() != before
                && receiver().getPlayerState() != MediaStatus.PLAYER_STATE_BUFFERING, 60_000);
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, receiver().getPlayerState());
        // One tick lets the app's periodic update see the new state before the caller checks the
        // UI.
        tick();
        return receiver().getMediaInfo();
    }

    private static MediaItem current() {
        return App.getCastManager().getCurrentMedia().get();
    }

    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void theFoundReceiverIsListedPickedShownAsConnectedAndStopped() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        chooseFromMenu();
        assertTrue(App.getCastManager().isConnected());
        // Once connected, the menu shows the connected item in place of the available one.
        Host.runUntil(() -> menuShows(R.id.cast_device_connected_item), 5_000);
        assertFalse(menuShows(R.id.cast_device_available_item));

        shadowOf(activity).clickMenuItem(R.id.cast_device_connected_item);
        Host.runUntil(() -> dialogView(activity, MediaRouteControllerDialogFragment.class) != null, 5_000);
        // Its "Stop casting" ends the session from the receiver's side.
        dialogView(activity, MediaRouteControllerDialogFragment.class).findViewById(android.R.id.button1).performClick();
        Host.runUntil(() -> menuShows(R.id.cast_device_available_item), 5_000);
        assertFalse(App.getCastManager().isConnected());
        assertNull(session());
    }

    @Test
    public void localAudioChosenBeforeConnectingThenALocalImageAreCast() throws Exception {
        File mp3 = mp3("Music/tone.mp3", 4);
        File jpg = jpg();
        // The view intent arrives before any receiver has been chosen, and the item is cast as
        // soon as the session connects.
        start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(mp3)));
        pickReceiver();
        MediaInfo info = played(null);
        assertEquals(local(mp3), info.getContentId());
        assertEquals("audio/mpeg", info.getContentType());
        // Audio gets a placeholder cover, served by the app's local server.
        assertEquals("http://127.0.0.1:1234/placeholder-audio.jpg",
                info.getMetadata().getImages().get(0).getUrl().toString());
        assertEquals("tone.mp3", current().getTitle());
        // A short item gets no interstitial: the one loaded is still ready.
        assertTrue(App.getAdsManager().isInterstitialReady());

        activity.playMedia(ImageItem2.fromFile(jpg));
        info = played(info);
        assertEquals(local(jpg), info.getContentId());
        assertEquals("image/jpeg", info.getContentType());
        // 4 is MediaMetadata.MEDIA_TYPE_PHOTO in the Cast SDK.
        assertEquals(4, info.getMetadata().getMediaType());
        assertEquals(MediaItem.MediaType2.Image, current().getKind());
        // An image has no playback to follow, so the mini controller hides and the notification
        // shows no progress range.
        assertEquals(View.GONE, activity.findViewById(R.id.mini_controller).getVisibility());
        assertEquals(0, notifications().get(0).extras.getInt(Notification.EXTRA_PROGRESS_MAX));
    }

    @Test
    public void localVideosGoOutDirectlyWithAudioTranscodingOrAsHls() throws Exception {
        // The codecs select three routes: H.264 with AAC in MP4 goes out unchanged, H.264 with MP2
        // in AVI gets its audio transcoded, and MPEG-4 with MP2 is served as HLS.
        File direct = clip("Movies/direct.mp4", "libx264", "aac");
        File audioOnly = clip("Movies/audio.avi", "libx264", "mp2");
        File full = clip("Movies/full.avi", "mpeg4", "mp2");
        start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(direct)));
        pickReceiver();
        MediaInfo info = played(null);
        // A video of unknown length waited for the interstitial, which is now cooling down.
        assertFalse(App.getAdsManager().isInterstitialReady());
        assertEquals(local(direct), info.getContentId());
        assertNull(info.getCustomData());
        // The probe of the two-second clip rendered its thumbnail from its middle.
        assertTrue(new File(activity.getExternalFilesDir(null), "thumbnails/THB_direct.mp4.jpg").length() > 0);

        activity.playMedia(VideoItem2.fromFile(audioOnly));
        info = played(info);
        assertEquals(local(audioOnly), info.getContentId());
        // Audio-only transcoding is described in custom data: one segment, the transcoding server
        // on port 1235 and the encoded file name.
        assertEquals(1, info.getCustomData().getInt("segmentsCount"));
        assertEquals("http://127.0.0.1:1235", info.getCustomData().getString("serverUrl"));
        assertEquals(Uri.encode(audioOnly.getPath()), info.getCustomData().getString("videoFileName"));

        activity.playMedia(VideoItem2.fromFile(full));
        info = played(info);
        // The probed duration names the playlist, which the receiver fetched with its first segment.
        String[] parts = info.getContentId().split("/|_", 5);
        assertEquals(info.getContentId(), "http://127.0.0.1:1235/" + parts[3] + "_" + Uri.encode(full.getPath()) + ".m3u8");
        assertEquals(2000, Long.parseLong(parts[3]), 100);
        assertEquals("application/x-mpegURL", info.getContentType());
    }

    @Test
    public void remoteAudioImageAndVideoAreCastByTheirOwnUrls() throws Exception {
        mp3("tone.mp3", 4);
        jpg();
        clip("clip.mp4", "libx264", "aac");
        // A latch counted at 0 is already open, so every file is served at once.
        String base = serveFolder(new CountDownLatch(0));
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(base + "tone.mp3")));
        pickReceiver();
        MediaInfo info = played(null);
        // Remote items are cast by their own URL, not through the app's local server.
        assertEquals(base + "tone.mp3", info.getContentId());
        // 3 is MediaMetadata.MEDIA_TYPE_MUSIC_TRACK in the Cast SDK.
        assertEquals(3, info.getMetadata().getMediaType());

        activity.playMedia(ImageItem2.fromUri(Uri.parse(base + "Pictures/pic.jpg"), "pic.jpg", "image/jpeg"));
        info = played(info);
        assertEquals(base + "Pictures/pic.jpg", info.getContentId());

        activity.playMedia(VideoItem2.fromUri(Uri.parse(base + "clip.mp4"), "clip.mp4", "video/mp4"));
        info = played(info);
        assertEquals(base + "clip.mp4", info.getContentId());
        assertEquals("clip.mp4", current().getTitle());
    }

    /** Casts the MediaStore's entry (with its duration) for the file, as the music screen does. */
    private void castFromLibrary(File mp3) throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        // Waits until the audio repository lists the file by its path; the entry it returns
        // carries the MediaStore duration.
        Host.runUntil(() -> App.getAudioRepository().findByPath(mp3.getPath()).isPresent(), 10_000);
        activity.playMedia(App.getAudioRepository().findByPath(mp3.getPath()).get());
        pickReceiver();
    }

    private static void rewardAt(long time) {
        // Stores the reward time in epoch milliseconds; commit saves synchronously, so the value
        // is in place before the cast.
        RuntimeEnvironment.getApplication().getSharedPreferences("AdsManager.PREFERENCES_NAME", 0).edit()
                .putLong("PREFERENCE_REWARD_TIME", time).commit();
    }

    @Test
    public void aLongItemWaitsForTheInterstitialUnlessARewardIsRecent() throws Exception {
        // A reward given just now lets the 180 s item skip the interstitial, so the loaded
        // interstitial stays ready.
        rewardAt(System.currentTimeMillis());
        castFromLibrary(mp3("Music/long.mp3", 180));
        MediaInfo info = played(null);
        assertTrue(App.getAdsManager().isInterstitialReady());

        // Two hours later the reward is old, and the same item waits for the interstitial.
        rewardAt(System.currentTimeMillis() - 7_200_000);
        activity.playMedia(current());
        played(info);
        assertFalse(App.getAdsManager().isInterstitialReady());
    }

    @Test
    public void theControlsFollowPlaybackAndDisconnectEndsIt() throws Exception {
        castFromLibrary(mp3("Music/tone.mp3", 4));
        played(null);
        // Playback holds a wake lock, and the disconnect below must release it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        View mini = activity.findViewById(R.id.mini_controller);
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertEquals(current().getTitle(), ((TextView) mini.findViewById(R.id.title_view)).getText().toString());
        // About one second into an item of its MediaStore duration (about 4 s).
        int progress = ((ProgressBar) mini.findViewById(R.id.progressBar)).getProgress();
        // Progress runs from 0 to 100. About one second of a 4000 ms item bounds it at 100_000 /
        // 4000 = 25.
        assertTrue(String.valueOf(progress), progress > 0 && progress <= 100_000 / current().getDuration());
        // button_1 toggles playback: the first click pauses, the second resumes, and canResume and
        // canPause follow the state.
        mini.findViewById(R.id.button_1).performClick();
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, receiver().getPlayerState());
        assertTrue(App.getCastManager().canResume());
        Host.runUntil(() -> true, 0);
        mini.findViewById(R.id.button_1).performClick();
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, receiver().getPlayerState());
        assertTrue(App.getCastManager().canPause());

        // Lets the app refresh the notification for the resumed state.
        tick();
        Notification shown = notifications().get(0);
        assertEquals(current().getTitle(), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals("Disconnect", shown.actions[0].title.toString());

        // The system hands the action's intent to the running BackgroundService.
        BackgroundService[] service = new BackgroundService[1];
        // Binding with BIND_AUTO_CREATE hands over the running service instance through its
        // LocalBinder.
        activity.getApplicationContext().bindService(new Intent(activity, BackgroundService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((BackgroundService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        Host.runUntil(() -> service[0] != null, 5_000);
        // The PendingIntent's saved intent is passed straight to onStartCommand, with start id 1.
        service[0].onStartCommand(shadowOf(shown.actions[0].actionIntent).getSavedIntent(), 0, 1);
        Host.runUntil(() -> session() == null, 5_000);
        assertFalse(App.getCastManager().isConnected());
        assertEquals(View.GONE, mini.getVisibility());
        assertTrue(notifications().isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private static String dialogText() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    @Test
    public void aProgressDialogShowsWhilePreparingAndAnErrorSaysPreparingFailed() throws Exception {
        CountDownLatch open = new CountDownLatch(1);
        // The latch stays closed, so the request for missing.mp4 hangs and the app remains in its
        // preparing state.
        String base = serveFolder(open);
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(base + "missing.mp4")));
        pickReceiver();
        Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 10_000);
        assertEquals("Preparing…", dialogText());
        assertTrue(App.getCastManager().isLoading());

        // Opening the latch lets the request end in a 404, because the file does not exist, so
        // preparing fails.
        open.countDown();
        Host.runUntil(() -> dialogText().startsWith("Failed"), 30_000);
        assertEquals("Failed to prepare the media for casting.", dialogText());
        assertFalse(App.getCastManager().isPlaying());
    }

    @Test
    public void expandedControlsChooseTheTextTrackAndOpenSettings() throws Exception {
        File mp3 = mp3("Music/tone.mp3", 4);
        start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(mp3)));
        pickReceiver();
        MediaInfo before = played(null);
        // The receiver plays an item with one text track (as long videos get).
        MediaTrack english = new MediaTrack.Builder(7, MediaTrack.TYPE_TEXT).setName("English").build();
        // Loading through the receiver client replaces the app's item; played(before) then waits
        // for this new MediaInfo.
        receiver().load(new MediaInfo.Builder(before.getContentId()).setContentType("video/mp4")
                .setMediaTracks(Collections.singletonList(english)).build(), true);
        played(before);

        activity.findViewById(R.id.mini_controller).performClick();
        // The click only records the started intent, so the expanded activity is built from that
        // intent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExpandedControlsActivity.class.getName(), opened.getComponent().getClassName());
        ExpandedControlsActivity expanded = Robolectric.buildActivity(ExpandedControlsActivity.class, opened)
                .setup().get();
        Host.runUntil(() -> shadowOf(expanded).getOptionsMenu() != null, 5_000);
        assertTrue(shadowOf(expanded).getOptionsMenu().findItem(R.id.media_route_menu_item).getActionView()
                instanceof MediaRouteButton);

        // Button 0 opens the track chooser, which lists None before the tracks. Row 1 is English,
        // and choosing it activates track id 7.
        expanded.getButtonImageViewAt(0).performClick();
        Host.runUntil(() -> dialogView(expanded, TracksChooserDialog.class) != null, 5_000);
        View chooser = dialogView(expanded, TracksChooserDialog.class);
        assertEquals(Arrays.asList("None", "English"), Host.rowsShown(chooser));
        ListView list = chooser.findViewById(R.id.text_list_view);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(Arrays.equals(new long[] {7}, receiver().getMediaStatus().getActiveTrackIds()));

        // Button 3 starts SettingsActivity.
        expanded.getButtonImageViewAt(3).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(expanded).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSlowHlsSegmentTellsTheReceiver() throws Exception {
        // An MPEG-4 clip, the codec the earlier test saw served as HLS, made fifteen seconds long.
        File video = make(folder.getRoot(), "long.avi", "-f", "lavfi", "-i", "testsrc=size=96x64:rate=10:duration=15",
                "-c:v", "mpeg4");
        start(new Intent(Intent.ACTION_MAIN));
        chooseFromMenu();
        // Port 1235 belongs to the first App of this JVM, so this App's listener gets a server of its own.
        Field listener = CastManager.class.getDeclaredField("transcodeListener");
        listener.setAccessible(true);
        // The server reports slow segments to the CastManager's own listener, which is read by
        // reflection; port 0 picks a free port.
        HlsServer server = new HlsServer(0, (HlsServer.SlowTranscodeListener) listener.get(App.getCastManager()));
        server.start();
        // Asks for segment 1 of the encoded path, named as index_file.ts.
        URL segment = new URL("http://127.0.0.1:" + server.getListeningPort() + "/1_" + Uri.encode(video.getPath()) + ".ts");
        // The request runs on another thread because it blocks until the segment is ready.
        Future<Integer> reply = Executors.newSingleThreadExecutor()
                .submit(() -> ((HttpURLConnection) segment.openConnection()).getResponseCode());
        // The transcode ends on the main looper, so the segment is slow while the looper waits.
        Thread.sleep(10_000);
        // runUntil gives the main looper its turn, so the transcode can finish and the reply can
        // arrive.
        Host.runUntil(reply::isDone, 60_000);
        server.stop();
        assertEquals(200, (int) reply.get());
        // The listener sent exactly one message, on the app's custom namespace.
        assertEquals(Collections.singletonList("slowTranscoding"), session().getSentMessages("urn:x-cast:com.vicast"));
    }
}
