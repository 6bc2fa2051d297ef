package com.evtatra.castme.util;

import fi.iki.elonen.NanoHTTPD;

/**
 * Base of the app's embedded HTTP servers.
 */
public class HttpServer extends NanoHTTPD {

    public HttpServer(int port) {
        super(port);
    }
}
