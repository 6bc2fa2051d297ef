/*
 * Stand-in for Cling (org.fourthline.cling), a UPnP stack that is not served from Maven Central:
 * the control point that searches the network and runs actions.
 */
package org.fourthline.cling.controlpoint;

import java.util.concurrent.Future;

public interface ControlPoint {

    /** Searches asynchronously; devices that answer are reported to the registry's listeners. */
    void search();

    /** Runs the action asynchronously; the callback is called on a background thread. */
    Future<?> execute(ActionCallback callback);
}
