/*
 * Stand-in for Cling (org.fourthline.cling), a UPnP stack that is not served from Maven Central:
 * the side of a service that carries out its actions.
 */
package org.fourthline.cling.model.action;

public interface ActionExecutor {

    /** Reads the invocation's input, then sets its output or its failure. */
    void execute(ActionInvocation invocation);
}
