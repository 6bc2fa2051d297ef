/*
 * Starts each test from Host.setUp over a temporary folder, then fetches from the two local
 * servers on a worker thread while the test thread pumps the main looper, because the servers
 * finish their work there. The file-server test checks whole bodies, the three Range forms, errors
 * for missing or unshared files, the asset placeholder and image re-encoding. The HLS test reads
 * the playlist, then counts transcodes in the log to show that concurrent and later requests share
 * one transcode per segment.
 */
package com.evtatra.castme.cast;

import static org.junit.Assert.*;

import android.net.Uri;

import com.evtatra.castme.host.Host;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

/** The app's file server (port 1234) and HLS server (port 1235), asked over HTTP as a receiver asks. */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The folder is the device's shared storage. */
    @Before
    public void setUp() throws Exception {
        Host.setUp(folder.getRoot());
    }

    private static final class Reply {
        int code;
        String range;
        String type;
        byte[] body;
    }

    /**
     * Each call gets its own single-thread executor, so two requests can be open at once, as the
     * HLS test needs.
     */
    private static Future<Reply> request(String url, String range) {
        return Executors.newSingleThreadExecutor().submit(() -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (range != null) {
                connection.setRequestProperty("Range", range);
            }
            Reply reply = new Reply();
            reply.code = connection.getResponseCode();
            reply.range = connection.getHeaderField("Content-Range");
            reply.type = connection.getContentType();
            // HttpURLConnection throws from getInputStream on error statuses, so bodies of 4xx and
            // 5xx replies are read from the error stream instead.
            reply.body = (reply.code < 400 ? connection.getInputStream() : connection.getErrorStream()).readAllBytes();
            return reply;
        });
    }

    /** Fetches while the main looper runs, as the servers hand work to it. */
    private static Reply get(String url, String range) throws Exception {
        Future<Reply> reply = request(url, range);
        // If the 60 seconds pass first, reply.get() below still blocks until the request ends.
        Host.runUntil(reply::isDone, 60_000);
        return reply.get();
    }

    private static String file(File file) {
        // Uri.encode escapes the slashes too, so the whole absolute path travels as one encoded
        // path segment.
        return "http://127.0.0.1:1234/" + Uri.encode(file.getPath());
    }

    @Test
    public void theFileServerServesFilesRangesImagesAndThePlaceholder() throws Exception {
        byte[] data = new byte[3_500_000];
        new Random(1).nextBytes(data);
        File big = folder.newFile("big.mp3");
        Files.write(big.toPath(), data);

        Reply whole = get(file(big), null);
        assertEquals(200, whole.code);
        assertArrayEquals(data, whole.body);

        // Range ends are inclusive: bytes=10-19 is ten bytes, the slice from 10 up to but not
        // including 20.
        Reply part = get(file(big), "bytes=10-19");
        assertEquals(206, part.code);
        assertEquals("bytes 10-19/3500000", part.range);
        assertArrayEquals(Arrays.copyOfRange(data, 10, 20), part.body);
        // An open-ended range is cut to 3,000,000 bytes, so from 100 it ends at 3,000,099, not at
        // the last byte, 3,499,999.
        Reply open = get(file(big), "bytes=100-");
        assertEquals("bytes 100-3000099/3500000", open.range);
        assertEquals(3_000_000, open.body.length);
        // A suffix range counts from the end: 3,500,000 - 64 = 3,499,936 is the first byte sent.
        Reply suffix = get(file(big), "bytes=-64");
        assertEquals("bytes 3499936-3499999/3500000", suffix.range);
        assertArrayEquals(Arrays.copyOfRange(data, 3_499_936, 3_500_000), suffix.body);
        assertEquals(416, get(file(big), "bytes=4000000-").code);
        assertEquals(404, get(file(new File(folder.getRoot(), "gone.mp3")), null).code);
        // The app's private files are not on a storage volume.
        File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "own.mp3");
        Files.write(own.toPath(), data);
        // The bytes match big.mp3, so only where the file lives makes this a 404.
        assertEquals(404, get(file(own), null).code);

        try (InputStream asset = RuntimeEnvironment.getApplication().getAssets().open("images/placeholder-audio.jpg")) {
            assertArrayEquals(asset.readAllBytes(), get("http://127.0.0.1:1234/placeholder-audio.jpg", null).body);
        }

        // A 1920x800 picture, wider than the 1280x720 box the served JPEG must fit.
        File png = CastingTest.make(folder.getRoot(), "wide.png", "-f", "lavfi", "-i", "testsrc=size=1920x800",
                "-frames:v", "1");
        Reply reencoded = get(file(png), null);
        assertEquals("image/jpeg", reencoded.type);
        byte[] image = reencoded.body;
        // The first two bytes must be the JPEG start-of-image marker.
        assertEquals(0xFFD8, (image[0] & 0xFF) << 8 | image[1] & 0xFF);
        java.awt.image.BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(image));
        assertTrue(decoded.getWidth() + "x" + decoded.getHeight(), decoded.getWidth() <= 1280 && decoded.getHeight() <= 720);
    }

    /**
     * Each finished segment transcode logs onSuccess under SegmentTask, so this is the number of
     * transcodes so far in the test.
     */
    private static long transcodes() {
        return ShadowLog.getLogsForTag("SegmentTask").stream().filter(log -> log.msg.equals("onSuccess")).count();
    }

    /**
     * The server logs the decoded path, so callers pass clip.getPath() and not the encoded name.
     */
    private static long requestsFor(String name) {
        return ShadowLog.getLogsForTag("HlsServer").stream().filter(log -> log.msg.endsWith(name)).count();
    }

    @Test
    public void theHlsServerListsSegmentsAndTranscodesEachOnce() throws Exception {
        // Twelve seconds, which the playlist splits into a ten-second and a two-second segment.
        File clip = CastingTest.make(folder.getRoot(), "clip.avi", "-f", "lavfi", "-i",
                "testsrc=size=96x64:rate=10:duration=12", "-f", "lavfi", "-i", "sine=duration=12",
                "-shortest", "-c:v", "mpeg4", "-c:a", "mp2");
        String name = Uri.encode(clip.getPath());
        String hls = "http://127.0.0.1:1235/";

        String playlist = new String(get(hls + "12000_" + name + ".m3u8", null).body, "UTF-8");
        assertTrue(playlist, playlist.startsWith("#EXTM3U\n"));
        assertTrue(playlist, playlist.contains("#EXT-X-TARGETDURATION:10\n"));
        assertTrue(playlist, playlist.contains("#EXTINF:10.000000,\n0_" + name + ".ts\n#EXT-X-DISCONTINUITY\n"
                + "#EXTINF:2.000000,\n1_" + name + ".ts\n#EXT-X-ENDLIST"));

        // Two requests for one segment share one transcode; the looper that ends it waits for both.
        Future<Reply> first = request(hls + "0_" + name + ".ts", null);
        Future<Reply> second = request(hls + "0_" + name + ".ts", null);
        // Waiting until the server has logged both requests makes the second arrive while the
        // shared transcode is still running.
        while (requestsFor("0_" + clip.getPath() + ".ts") < 2) {
            Thread.sleep(20);
        }
        Host.runUntil(() -> first.isDone() && second.isDone(), 60_000);
        assertEquals(200, first.get().code);
        // 0x47 is the MPEG transport stream sync byte.
        assertEquals(0x47, first.get().body[0]);
        assertArrayEquals(first.get().body, second.get().body);
        assertEquals(1, transcodes());
        // A later request gets the same bytes with no new transcode.
        assertArrayEquals(first.get().body, get(hls + "0_" + name + ".ts", null).body);
        assertEquals(1, transcodes());

        byte[] audio = get(hls + "1_" + name + ".aac", null).body;
        // The top twelve bits must be the ADTS syncword; the same segment as AAC needs its own
        // transcode, so the count becomes two.
        assertEquals(0xFFF, ((audio[0] & 0xFF) << 4) | ((audio[1] & 0xF0) >> 4));
        assertEquals(2, transcodes());
    }
}
