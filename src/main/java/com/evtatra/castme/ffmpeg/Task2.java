/*
 * Unit of work that either runs using a CommandRunner or is told it was cancelled.
 */
package com.evtatra.castme.ffmpeg;

public interface Task2 {

    void execute(CommandRunner runner);

    void cancel();
}
