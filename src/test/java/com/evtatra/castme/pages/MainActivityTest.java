/*
 * Starts MainActivity on a folder holding two camera photos an hour apart on one day and one movie
 * elsewhere. It checks that the app opens on the Camera gallery with a single day header over two
 * rows without text. Only the paths and the modification times matter, as the files hold three
 * bytes, not real media.
 */
package com.evtatra.castme.pages;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.evtatra.castme.host.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File mediaFile(String path, long modified) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void startsOnTheCameraGalleryWithThePhotosUnderTheirDay() throws Exception {
        Calendar day = Calendar.getInstance();
        // set leaves the seconds and milliseconds at the current time's values, which keeps both
        // photos within 7 March.
        day.set(2024, Calendar.MARCH, 7, 10, 0);
        mediaFile("DCIM/Camera/IMG_1.jpg", day.getTimeInMillis());
        mediaFile("DCIM/Camera/IMG_2.jpg", day.getTimeInMillis() + 3_600_000);
        mediaFile("Movies/elsewhere.mp4", day.getTimeInMillis());
        Host.setUp(folder.getRoot());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        Host.runUntil(() -> !Host.rowsShown(decor).isEmpty(), 10_000);

        assertEquals("Camera", activity.getSupportActionBar().getTitle().toString());
        List<String> rows = Host.rowsShown(decor);
        // The header's text has two spaces before the year. Each photo's row shows no text, so the
        // movie under Movies adds no row here.
        assertEquals(Arrays.asList("Thu, 7 Mar  2024", "", ""), rows);
    }
}
