/*
 * Builds a six-minute video for each test, opens it in MainActivity, picks the first route and
 * waits until the receiver plays it, then inspects the MediaInfo that arrived: subtitle tracks,
 * poster images and text track style. Settings are written straight into the app's preferences
 * before casting. The subtitle search endpoint is a system property that some tests repoint and
 * the @After method puts back. castFromStart must come first in a test, because castAgain and the
 * style checks reuse its activity and cast session.
 */
package com.evtatra.castme.cast.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evtatra.castme.App;
import com.evtatra.castme.host.Host;
import com.evtatra.castme.media.playback.VideoItem2;
import com.evtatra.castme.pages.MainActivity;
import com.evtatra.castme.util.subtitle.SubtitleConverter;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.vicast.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubs.opensubtitles.OpenSubtitlesServer;

/**
 * Videos longer than five minutes, opened with the app and cast to the stand-in receiver: subtitle
 * search, download and conversion into tracks, the poster, and the subtitle style.
 */
@RunWith(RobolectricTestRunner.class)
public class LongVideoCastTest {
    /**
     * Prefix of every poster URL the tests expect.
     */
    private static final String POSTERS = "https://commons.wikimedia.org/wiki/Special:FilePath/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by castFromStart and reused by castAgain and the close test.
     */
    private ActivityController<MainActivity> controller;
    private File bunny;
    private String endpoint;

    /** Six minutes of a tiny picture with silent AAC audio, made before the host indexes the folder. */
    @Before
    public void setUp() throws Exception {
        bunny = new File(folder.newFolder("Movies"), "Big Buck Bunny.mp4");
        // One frame per second of a 64x48 picture and 8 kHz mono silence keep 360 seconds quick to
        // encode; a nonzero ffmpeg exit fails the setup.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=blue:s=64x48:r=1",
                "-f", "lavfi", "-i", "anullsrc=r=8000:cl=mono", "-t", "360", "-c:v", "libx264", "-preset", "ultrafast",
                "-c:a", "aac", "-b:a", "8k", "-shortest", bunny.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        Host.setUp(folder.getRoot());
        // Read after Host.setUp, which sets this property when it first starts its shared subtitle
        // server, so this holds that server's endpoint.
        endpoint = System.getProperty("opensubtitles.endpoint");
    }

    @After
    public void restoreEndpoint() {
        // Puts back the shared property for later tests after a test has pointed it at another
        // server.
        System.setProperty("opensubtitles.endpoint", endpoint);
    }

    private File video(String name) throws Exception {
        File copy = new File(bunny.getParentFile(), name);
        // Files.copy refuses an existing target, so each name can be used once per test; every
        // copy is the same video under a new title.
        Files.copy(bunny.toPath(), copy.toPath());
        return copy;
    }

    private static SharedPreferences settings() {
        Context app = RuntimeEnvironment.getApplication();
        // The subtitle settings the tests change are kept in this preferences file, not the
        // default one.
        return app.getSharedPreferences(app.getPackageName() + "_materialsettings", Context.MODE_PRIVATE);
    }

    private static RemoteMediaClient receiver() {
        CastSession session = CastContext.getSharedInstance(RuntimeEnvironment.getApplication())
                .getSessionManager().getCurrentCastSession();
        // Null until a cast session exists, so callers check before asking for media state.
        return session == null ? null : session.getRemoteMediaClient();
    }

    /** Opens the video with the app, picks the receiver in the route chooser and waits until it plays. */
    private MediaInfo castFromStart(File video) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(video))).setup();
        // The route chooser dialog appears later; its list is polled for up to ten seconds until
        // it holds a route.
        Host.runUntil(() -> routes() != null && routes().getCount() > 0, 10_000);
        ListView routes = routes();
        // performItemClick needs a row view, so one is built from the adapter for position 0.
        routes.performItemClick(routes.getAdapter().getView(0, null, routes), 0, 0);
        return playing(video);
    }

    /** Casts another video from the main screen while connected. */
    private MediaInfo castAgain(File video) throws Exception {
        // Needs the connected activity left by an earlier castFromStart.
        controller.get().playMedia(VideoItem2.fromFile(video));
        return playing(video);
    }

    private static MediaInfo playing(File video) throws Exception {
        String contentEnd = Uri.encode(video.getPath());
        // Also waiting for a text track style makes the wait end only once the style has been
        // sent, which happens after the load.
        Host.runUntil(() -> receiver() != null && receiver().getMediaInfo() != null
                && receiver().getMediaInfo().getContentId().endsWith(contentEnd)
                && receiver().getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING
                && receiver().getMediaInfo().getTextTrackStyle() != null, 60_000);
        // Asserting again turns a 60-second timeout into a clear failure instead of a result from
        // the wrong media.
        assertTrue(receiver().getMediaInfo().getContentId().endsWith(contentEnd));
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, receiver().getPlayerState());
        return receiver().getMediaInfo();
    }

    private ListView routes() {
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                // The first showing dialog is taken as the route chooser and its list is found by
                // the chooser's id.
                return ((DialogFragment) fragment).getDialog().findViewById(R.id.mr_chooser_list);
            }
        }
        return null;
    }

    private static List<String> trackNames(MediaInfo info) {
        List<String> names = new ArrayList<>();
        for (MediaTrack track : info.getMediaTracks()) {
            names.add(track.getName());
        }
        // Sorted so that tests compare names whatever order the tracks were attached in.
        Collections.sort(names);
        return names;
    }

    private static List<String> images(MediaInfo info) {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < info.getMetadata().getImages().size(); i++) {
            urls.add(info.getMetadata().getImages().get(i).getUrl().toString());
        }
        return urls;
    }

    /** The track as the receiver would fetch it from the app's file server. */
    private static String served(MediaTrack track) throws Exception {
        assertEquals("text/vtt", track.getContentType());
        assertEquals(MediaTrack.TYPE_TEXT, track.getType());
        // The content ID is a URL on the local file server, fetched here directly.
        try (InputStream in = new URL(track.getContentId()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static List<String> subsFiles() {
        String[] names = App.getSubsDirectory().list();
        // File.list returns null when the directory is missing, which counts as no files.
        return names == null ? Collections.<String>emptyList() : Arrays.asList(names);
    }

    @Test
    public void searchesInTheLanguagesSetAndCastsEachDownloadAsAVttTrackWithThePoster() throws Exception {
        // Two languages in the comma-separated setting give one track each.
        settings().edit().putString("SUBTITLES_LANG_SETTING", "en, fr").commit();

        MediaInfo info = castFromStart(bunny);

        assertEquals(Arrays.asList("English : Big Buck Bunny", "French : Big Buck Bunny"), trackNames(info));
        for (MediaTrack track : info.getMediaTracks()) {
            String vtt = served(track);
            // VTT cue times put a dot before the milliseconds, where the SRT below has a comma.
            assertTrue(vtt, vtt.contains("00:00:05.500 --> 00:00:08.000\n"));
            assertTrue(vtt, track.getName().startsWith("English")
                    ? vtt.contains("[A big rabbit yawns and stretches]") : vtt.contains("[Un gros lapin bâille et s'étire]"));
            // A byte order mark from the download must not reach the VTT.
            assertFalse(vtt.contains("\uFEFF"));
            // the SRT written under the subs directory is what was converted
            File srt = new File(Uri.decode(Uri.parse(track.getContentId()).getPath()) + ".srt");
            assertEquals(App.getSubsDirectory(), srt.getParentFile());
            assertTrue(FileUtils.readFileToString(srt, "UTF-8").contains("00:00:05,500 --> 00:00:08,000\n"));
        }
        assertEquals(Collections.singletonList(POSTERS + "Big_buck_bunny_poster_big.jpg"), images(info));
    }

    @Test
    public void keepsTheTenFirstResultsAndDecodesEachInTheCharsetDetected() throws Exception {
        File data = folder.newFolder("opensubtitles");
        // Twelve matches in windows-1251 with CRLF line ends; only ten tracks are cast, and their
        // text must come out as Cyrillic, so the charset is detected, not assumed.
        for (int i = 1; i <= 12; i++) {
            String srt = "1\r\n00:00:01,000 --> 00:00:04,000\r\nБольшой кролик зевает на зелёной поляне " + i + "\r\n";
            Files.write(new File(data, String.format("Big Buck Bunny %02d.rus.srt", i)).toPath(), srt.getBytes("windows-1251"));
        }
        OpenSubtitlesServer server = new OpenSubtitlesServer(data);
        // Port 0 takes any free port; the endpoint then points the app at this server until @After
        // restores it.
        server.start(0);
        System.setProperty("opensubtitles.endpoint", server.getEndpoint());
        settings().edit().putString("SUBTITLES_LANG_SETTING", "ru").commit();
        try {
            MediaInfo info = castFromStart(bunny);

            assertEquals(10, info.getMediaTracks().size());
            for (MediaTrack track : info.getMediaTracks()) {
                // Names keep the file's two-digit number, 01 to 12; which ten are kept is not
                // checked.
                assertTrue(track.getName(), track.getName().matches("Russian : Big Buck Bunny (0[1-9]|1[0-2])"));
                assertTrue(served(track).contains("Большой кролик зевает на зелёной поляне"));
            }
        } finally {
            // Stopped even when an assertion fails, which frees its port.
            server.stop();
        }
    }

    @Test
    public void withSubtitlesOffStillSearchesButAttachesNoTracks() throws Exception {
        settings().edit().putBoolean("SUBTITLES_ENABLED_SETTING", false).commit();

        MediaInfo info = castFromStart(bunny);

        assertEquals(Collections.emptyList(), info.getMediaTracks());
        assertTrue(subsFiles().isEmpty());
        boolean searched = false;
        // The search shows only in its log line under CastMediaBuilder.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CastMediaBuilder")) {
            searched |= item.msg.startsWith("loadSubtitles, results = [SubtitleSearchResult{");
        }
        assertTrue(searched);
        assertEquals(Collections.singletonList(POSTERS + "Big_buck_bunny_poster_big.jpg"), images(info));
    }

    @Test
    public void aFailedSearchOrDownloadOrATitleWithNoMatchCastsWithoutTracks() throws Exception {
        // nothing answers on port 1: the search fails
        System.setProperty("opensubtitles.endpoint", "http://127.0.0.1:1/xml-rpc");
        MediaInfo info = castFromStart(bunny);
        assertEquals(Collections.emptyList(), info.getMediaTracks());
        assertEquals(Collections.singletonList(POSTERS + "Big_buck_bunny_poster_big.jpg"), images(info));

        // the search finds Sintel, but its download cannot be saved: a file stands where the subs directory goes
        System.setProperty("opensubtitles.endpoint", endpoint);
        // An empty file at the subs directory's path stops any downloaded SRT from being written.
        Files.write(App.getSubsDirectory().toPath(), new byte[0]);
        info = castAgain(video("Sintel.mp4"));
        assertEquals(Collections.emptyList(), info.getMediaTracks());
        assertEquals(Collections.singletonList(POSTERS + "Sintel_poster.jpg"), images(info));

        Files.delete(App.getSubsDirectory().toPath());
        // With the file gone, downloads can be saved again, but this title gets neither tracks nor
        // poster.
        info = castAgain(video("Holiday by the Sea.mp4"));
        assertEquals(Collections.emptyList(), info.getMediaTracks());
        assertEquals(Collections.emptyList(), images(info));

        // one of two downloads cannot be saved (a folder stands where the French file goes): the other is cast
        settings().edit().putString("SUBTITLES_LANG_SETTING", "en, fr").commit();
        // The name is the title, a dash and the hash of Big Buck Bunny.fre.srt, masked with
        // 0x7fffffff so that it is never negative.
        File french = new File(App.getSubsDirectory(), "Big Buck Bunny-" + ("Big Buck Bunny.fre.srt".hashCode() & 0x7fffffff) + ".srt");
        // A folder with a child in it cannot be replaced by a file, so only the French save fails.
        assertTrue(new File(french, "taken").mkdirs());
        info = castAgain(bunny);
        assertEquals(Collections.singletonList("English : Big Buck Bunny"), trackNames(info));
    }

    @Test
    public void postersForAMovieNamedWithItsYearAndForAShow() throws Exception {
        // The year and quality tags are dropped, so the title is just Sintel, as the track name
        // shows.
        MediaInfo info = castFromStart(video("Sintel.2010.720p.mp4"));
        assertEquals(Collections.singletonList(POSTERS + "Sintel_poster.jpg"), images(info));
        assertEquals(Collections.singletonList("English : Sintel"), trackNames(info));

        // An S01E02 name is treated as a show, which gets its title card.
        info = castAgain(video("Bonanza.S01E02.mp4"));
        assertEquals(Collections.singletonList(POSTERS + "Bonanza_title_card.jpg"), images(info));
    }

    @Test
    public void sendsTheSubtitleStyleAfterTheLoadAndOnEachStyleSettingChange() throws Exception {
        TextTrackStyle style = castFromStart(bunny).getTextTrackStyle();
        // the defaults: middle font size, first family, black at the middle opacity step, white text
        assertEquals(1.0f, style.getFontScale(), 0);
        assertEquals("SANS_SERIF", style.getFontFamily());
        assertEquals(0x80000000, style.getBackgroundColor());
        assertEquals(0xFFFFFFFF, style.getForegroundColor());

        // Each commit is checked at once, with no looper run, so the new style must reach the
        // receiver as the setting changes; size 10 gives scale 1.5.
        settings().edit().putInt("SUBTITLES_TEXT_SIZE_SETTING", 10).commit();
        assertEquals(1.5f, receiver().getMediaInfo().getTextTrackStyle().getFontScale(), 0);
        settings().edit().putInt("SUBTITLES_FONT_FAMILY_SETTING", 3).commit();
        assertEquals("MONOSPACED_SERIF", receiver().getMediaInfo().getTextTrackStyle().getFontFamily());
        // The color's own alpha is replaced: at the default opacity step, 0xFF2196F3 is sent with
        // alpha 0x80.
        settings().edit().putInt("SUBTITLES_BG_COLOR_SETTING", 0xFF2196F3).commit();
        assertEquals(0x802196F3, receiver().getMediaInfo().getTextTrackStyle().getBackgroundColor());
        // Transparency 20 makes the same blue fully opaque, alpha 0xFF.
        settings().edit().putInt("SUBTITLES_BG_TRANSPARENCY_SETTING", 20).commit();
        assertEquals(0xFF2196F3, receiver().getMediaInfo().getTextTrackStyle().getBackgroundColor());
        settings().edit().putInt("SUBTITLES_TEXT_COLOR_SETTING", 0xFFFFFF00).commit();
        assertEquals(0xFFFFFF00, receiver().getMediaInfo().getTextTrackStyle().getForegroundColor());
    }

    @Test
    public void theSubsDirectoryIsClearedWhenTheMainScreenClosesWhileNothingPlays() throws Exception {
        castFromStart(bunny);
        List<String> subs = subsFiles();
        assertEquals(2, subs.size());

        // Closing while the receiver still plays must keep the files.
        controller.destroy();
        assertEquals(subs, subsFiles());

        // A fresh activity with no intent casts nothing new; stopping the receiver first means
        // nothing plays when it closes.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        receiver().stop();
        controller.destroy();
        assertEquals(Collections.emptyList(), subsFiles());
    }

    @Test
    public void convertsTheOtherFormatsThroughSubtitleFormat() throws Exception {
        // writeLines takes a path relative to the working directory
        File dir = new File("target/subtitle-formats");
        dir.mkdirs();
        File ass = new File(folder.getRoot(), "clip.ass");
        // A dialogue line with an italics tag and a \N break.
        Files.write(ass.toPath(), ("[Events]\nFormat: Layer, Start, End, Style, Text\n"
                + "Dialogue: 0,0:00:01.00,0:00:04.50,Default,{\\i1}Hello\\Nthere\n").getBytes(StandardCharsets.UTF_8));

        File vtt = SubtitleConverter.getInstance().convert(ass, dir, "English");

        String text = FileUtils.readFileToString(vtt, "UTF-8");
        // The times 0:00:01.00 and 0:00:04.50 become 00:00:01.000 and 00:00:04.500, the tag is
        // dropped and \N splits the text into two lines.
        assertTrue(text, text.startsWith("WEBVTT\n") && text.contains("00:00:01.000 --> 00:00:04.500\nHello\nthere\n"));
        FileUtils.deleteDirectory(dir);
    }
}
