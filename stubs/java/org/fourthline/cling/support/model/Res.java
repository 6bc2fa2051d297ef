/*
 * Stand-in for Cling (org.fourthline.cling), a UPnP stack that is not served from Maven Central: a
 * resource (a URL to fetch) of a ContentDirectory object.
 */
package org.fourthline.cling.support.model;

public class Res {

    private final ProtocolInfo protocolInfo;
    private final Long size;
    private final String value;

    public Res(ProtocolInfo protocolInfo, Long size, String value) {
        this.protocolInfo = protocolInfo;
        this.size = size;
        this.value = value;
    }

    public ProtocolInfo getProtocolInfo() {
        return protocolInfo;
    }

    /** Size in bytes, or null when unknown. */
    public Long getSize() {
        return size;
    }

    /** The URL. */
    public String getValue() {
        return value;
    }
}
