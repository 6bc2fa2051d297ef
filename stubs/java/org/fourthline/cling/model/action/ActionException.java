/*
 * Stand-in for Cling (org.fourthline.cling), a UPnP stack that is not served from Maven Central: a
 * failed action with its UPnP error code.
 */
package org.fourthline.cling.model.action;

import org.fourthline.cling.model.types.ErrorCode;

public class ActionException extends Exception {

    public ActionException(ErrorCode errorCode, String message) {
        this(errorCode, message, null);
    }

    public ActionException(ErrorCode errorCode, String message, Throwable cause) {
        super(errorCode.getCode() + " " + errorCode.getDescription() + ": " + message, cause);
    }
}
