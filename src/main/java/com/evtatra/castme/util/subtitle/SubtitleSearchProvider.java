/*
 * Runs one search per call: it builds a client for the endpoint, logs in, sends the search with
 * the returned token, then maps each hit to a SubtitleSearchResult. A status that does not start
 * with 200, or an answer that is not a map, aborts with an Exception. A data field that is not an
 * array yields an empty list.
 */
package com.evtatra.castme.util.subtitle;

import org.tinymediamanager.scraper.SubtitleSearchOptions;
import org.tinymediamanager.scraper.SubtitleSearchResult;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Searches OpenSubtitles over XML-RPC: LogIn for a session token, then SearchSubtitles with the
 * query and the sublanguageid list. The endpoint is the system property
 * {@code opensubtitles.endpoint}, by default the public OpenSubtitles XML-RPC URL.
 */
public class SubtitleSearchProvider {
    public static final String ENDPOINT_PROPERTY = "opensubtitles.endpoint";
    public static final String DEFAULT_ENDPOINT = "https://api.opensubtitles.org/xml-rpc";
    private static final String USER_AGENT = "TemporaryUserAgent";
    /** The caller keeps at most this many results. */
    private static final int MAX_RESULTS = 10;

    public List<SubtitleSearchResult> search(SubtitleSearchOptions options) throws Exception {
        // A new client on each call, with nothing kept between searches, so each search logs in
        // again.
        XmlRpcClient client = new XmlRpcClient(new URL(getEndpoint()), USER_AGENT);

        Map<String, Object> login = asMap(client.call("LogIn", "", "", "en", USER_AGENT));
        checkStatus(login);
        // Null when the login answer has no token; that null is then sent as the search token.
        String token = (String) login.get("token");

        Map<String, Object> criteria = new HashMap<>();
        criteria.put("query", options.getQuery());
        criteria.put("sublanguageid", options.getLanguage());
        Map<String, Object> limit = new HashMap<>();
        // Asks the server for at most MAX_RESULTS hits.
        limit.put("limit", MAX_RESULTS);
        Map<String, Object> response = asMap(client.call("SearchSubtitles", token, new Object[]{criteria}, limit));
        checkStatus(response);

        List<SubtitleSearchResult> results = new ArrayList<>();
        Object data = response.get("data");
        if (!(data instanceof Object[])) {
            // the server answers "data: false" when nothing was found
            return results;
        }
        for (Object item : (Object[]) data) {
            // The loop also stops at MAX_RESULTS, whatever the server returns.
            if (results.size() == MAX_RESULTS) {
                break;
            }
            Map<String, Object> hit = asMap(item);
            SubtitleSearchResult result = new SubtitleSearchResult();
            result.setUrl(string(hit.get("SubDownloadLink")));
            result.setId(string(hit.get("IDSubtitleFile")));
            result.setTitle(string(hit.get("MovieName")));
            result.setLanguageName(string(hit.get("LanguageName")));
            result.setReleaseName(string(hit.get("MovieReleaseName")));
            results.add(result);
        }
        return results;
    }

    private static String getEndpoint() {
        return System.getProperty(ENDPOINT_PROPERTY, DEFAULT_ENDPOINT);
    }

    private static void checkStatus(Map<String, Object> response) throws Exception {
        Object status = response.get("status");
        // A status such as "200 OK" passes; "401 Unauthorized" or a missing status throws.
        if (status == null || !status.toString().startsWith("200")) {
            throw new Exception("OpenSubtitles answered " + status);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) throws Exception {
        if (!(value instanceof Map)) {
            throw new Exception("Unexpected OpenSubtitles answer: " + value);
        }
        return (Map<String, Object>) value;
    }

    /**
     * Null stays null; other values use toString, so a numeric file id becomes its decimal text.
     */
    private static String string(Object value) {
        return value == null ? null : value.toString();
    }
}
