/*
 * Stand-in for Cling (org.fourthline.cling), a UPnP stack that is not served from Maven Central: a
 * resource's protocol info, "protocol:network:contentFormat:additionalInfo", e.g. "http-
 * get:*:video/mp4:*".
 */
package org.fourthline.cling.support.model;

public class ProtocolInfo {

    private final String protocol;
    private final String network;
    private final String contentFormat;
    private final String additionalInfo;

    public ProtocolInfo(String s) {
        String[] parts = s.trim().split(":", 4);
        protocol = parts[0];
        network = parts.length > 1 ? parts[1] : "*";
        contentFormat = parts.length > 2 ? parts[2] : "*";
        additionalInfo = parts.length > 3 ? parts[3] : "*";
    }

    /** The MIME type for HTTP resources. */
    public String getContentFormat() {
        return contentFormat;
    }

    @Override
    public String toString() {
        return protocol + ":" + network + ":" + contentFormat + ":" + additionalInfo;
    }
}
