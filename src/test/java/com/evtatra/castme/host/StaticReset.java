package com.evtatra.castme.host;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Before each test's application is made, drops AndroidX MediaRouter's process-wide router: it
 * holds the platform router whose state Robolectric resets between tests.
 */
public class StaticReset implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Field global = Class.forName("androidx.mediarouter.media.MediaRouter").getDeclaredField("sGlobal");
            global.setAccessible(true);
            global.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
