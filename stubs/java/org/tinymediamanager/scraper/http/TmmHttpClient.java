// Stand-in for tinyMediaManager's scraper API (org.tinymediamanager:api-scraper), whose served
// versions differ from the API this app calls.
package org.tinymediamanager.scraper.http;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttp client shared by the scrapers.
 */
public class TmmHttpClient {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
