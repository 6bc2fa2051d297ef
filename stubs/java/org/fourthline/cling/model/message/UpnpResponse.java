/*
 * Stand-in for Cling (org.fourthline.cling), a UPnP stack that is not served from Maven Central:
 * the HTTP status of a device's answer.
 */
package org.fourthline.cling.model.message;

public class UpnpResponse {

    private final int statusCode;
    private final String statusMessage;

    public UpnpResponse(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public String getResponseDetails() {
        return statusCode + " " + statusMessage;
    }
}
