/*
 * Checks how MediaTypes sorts files and mime types into video, audio and image, and how it maps
 * names and URIs to mime types. Also checks that UriUtils tells file URIs from remote ones. The
 * last test checks that MainThreadExecutor runs its tasks only when the main looper runs.
 */
package com.evtatra.castme.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MediaTypesTest {
    @Test
    public void classifiesFilesAndMimeTypes() {
        // The extension's case is ignored, so MP4 counts as video.
        assertTrue(MediaTypes.isVideo(new File("/m/Clip.MP4")));
        assertTrue(MediaTypes.isAudio(new File("/m/song.mp3")));
        assertTrue(MediaTypes.isImage(new File("/m/photo.jpg")));
        assertFalse(MediaTypes.isVideo(new File("/m/notes.txt")));

        assertTrue(MediaTypes.isVideoMimeType("video/mp4"));
        assertTrue(MediaTypes.isAudioMimeType("audio/mpeg"));
        assertTrue(MediaTypes.isImageMimeType("image/jpeg"));
        assertTrue(MediaTypes.getImageMimeTypes().contains("image/png"));

        assertEquals("text/vtt", MediaTypes.getFileMimeType(new File("/s/a.vtt")));
        assertEquals("video/mp4", MediaTypes.getMimeTypeFromName("movie.MP4"));
        // An unknown extension gives an empty string, not null.
        assertEquals("", MediaTypes.mimeTypeFromExtension("nosuchext"));
        assertEquals("audio/mpeg", MediaTypes.getUriMimeType(Uri.parse("file:///m/song.mp3")));
        // Only a file URI gets a type from its extension; the same name over http gives an empty
        // string.
        assertEquals("", MediaTypes.getUriMimeType(Uri.parse("http://host/song.mp3")));
    }

    @Test
    public void tellsLocalFilesFromRemoteUris() {
        assertEquals(new File("/m/a.mp4"), UriUtils.getFile(Uri.parse("file:///m/a.mp4")).get());
        assertTrue(UriUtils.isLocalFile(Uri.parse("file:///m/a.mp4")));
        assertFalse(UriUtils.isLocalFile(Uri.parse("content://media/1")));
        // Null is accepted and is not a local file.
        assertFalse(UriUtils.isLocalFile(null));
        // The scheme's case is ignored, and ftp does not count as remote.
        assertTrue(UriUtils.isRemoteUri(Uri.parse("HTTPS://host/a.mp4")));
        assertFalse(UriUtils.isRemoteUri(Uri.parse("ftp://host/a.mp4")));
    }

    @Test
    public void mainThreadExecutorPostsToTheMainLooper() throws Exception {
        List<Thread> ran = new ArrayList<>();
        Thread worker = new Thread(() -> MainThreadExecutor.getExecutor().execute(() -> ran.add(Thread.currentThread())));
        worker.start();
        worker.join();
        // Posting from the worker ran nothing yet; the task waits in the main looper's queue.
        assertTrue(ran.isEmpty());

        // Idling the main looper runs the queued task, on the main thread.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Looper.getMainLooper().getThread()), ran);
    }
}
