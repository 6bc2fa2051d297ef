/*
 * Runs MainActivity once under Robolectric for the start command and prints what it shows. It
 * reads the media folder and an optional file or URL from system properties set before the run. It
 * waits for rows, prints the action bar title and each row, and renders the window into a PNG. The
 * fixed qualifiers and native graphics mode give the drawing a real screen size and real pixels.
 */
package com.evtatra.castme.host;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.evtatra.castme.pages.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * What the start command runs: the host's part, then App and MainActivity; it prints the title and
 * the rows shown and writes the window to start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScenario {

    @Test
    public void start() throws Exception {
        // The folder property is required: without it, new File(null) throws a
        // NullPointerException before anything starts.
        Host.setUp(new File(System.getProperty("start.folder")));
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // An empty value means a plain launch with ACTION_MAIN.
        String open = System.getProperty("start.open", "");
        if (!open.isEmpty()) {
            // Text containing "://" is parsed as a URL. Anything else is a path, made absolute
            // against the working directory, so "clip.mp4" becomes a file URI for that directory's
            // clip.mp4.
            Uri uri = open.contains("://") ? Uri.parse(open) : Uri.fromFile(new File(open).getAbsoluteFile());
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        // setup() takes the activity through create, start and resume, and makes it visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        View decor = activity.getWindow().getDecorView();
        // The rows load after startup, so this waits until at least one row shows, with a limit of
        // 10_000.
        Host.runUntil(() -> !Host.rowsShown(decor).isEmpty(), 10_000);

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        for (String row : Host.rowsShown(decor)) {
            System.out.println("Row: " + row);
        }
        // The bitmap takes the decor view's laid-out size; the qualifiers give a 720 by 1280 pixel
        // screen at xhdpi's scale of 2.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // start.png is relative to the working directory, and each run overwrites it.
        try (OutputStream out = new FileOutputStream("start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to " + new File("start.png").getAbsolutePath());
    }
}
