package com.evtatra.castme.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: runs the app under Robolectric through {@link StartScenario}.
 * Arguments: the media folder, then optionally a file path or URL to open (ACTION_VIEW).
 */
public final class Start {

    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("usage: Start <media folder> [file or URL to open]");
            System.exit(2);
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("start.folder", args[0]);
        System.setProperty("start.open", args.length > 1 ? args[1] : "");
        Result result = JUnitCore.runClasses(StartScenario.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
