/*
 * Contract for running an argument array and delivering its text output or failure to a callback.
 */
package com.evtatra.castme.ffmpeg;

import com.evtatra.castme.util.ResultCallback2;

public interface CommandRunner {

    void run(String[] command, ResultCallback2<String> callback);
}
