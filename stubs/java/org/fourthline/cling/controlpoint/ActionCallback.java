/*
 * Stand-in for Cling (org.fourthline.cling), a UPnP stack that is not served from Maven Central: a
 * UPnP action call with its result callbacks.
 */
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionExecutor;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.ErrorCode;

public abstract class ActionCallback implements Runnable {

    protected final ActionInvocation actionInvocation;

    protected ActionCallback(ActionInvocation actionInvocation) {
        this.actionInvocation = actionInvocation;
    }

    /**
     * Sends the invocation to the service's device. A service whose actions are not known yet (a
     * device not fully described) cannot be called; a failure on the device comes back like an
     * HTTP 500 answer of a real device.
     */
    @Override
    public void run() {
        Service service = actionInvocation.getService();
        ActionExecutor executor = service != null ? service.getExecutor() : null;
        if (executor == null) {
            actionInvocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED,
                    "Service has no action '" + actionInvocation.getActionName() + "'"));
            failure(actionInvocation, null);
            return;
        }
        try {
            executor.execute(actionInvocation);
        } catch (RuntimeException ex) {
            actionInvocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED, ex.toString(), ex));
        }
        if (actionInvocation.getFailure() != null) {
            failure(actionInvocation, new UpnpResponse(500, "Internal Server Error"));
        } else {
            success(actionInvocation);
        }
    }

    public abstract void success(ActionInvocation invocation);

    protected void failure(ActionInvocation invocation, UpnpResponse operation) {
        failure(invocation, operation, createDefaultFailureMessage(invocation, operation));
    }

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);

    protected String createDefaultFailureMessage(ActionInvocation invocation, UpnpResponse operation) {
        String message = "Error: ";
        ActionException exception = invocation.getFailure();
        if (exception != null) {
            message = message + exception.getMessage();
        }
        if (operation != null) {
            message = message + " (HTTP response was: " + operation.getResponseDetails() + ")";
        }
        return message;
    }
}
