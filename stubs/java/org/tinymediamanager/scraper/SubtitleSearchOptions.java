// Stand-in for tinyMediaManager's scraper API (org.tinymediamanager:api-scraper), whose served
// versions differ from the API this app calls.
package org.tinymediamanager.scraper;

/**
 * What a subtitle search looks for: a query and a comma-separated list of ISO 639-2/B
 * language codes.
 */
public class SubtitleSearchOptions {
    private String query = "";
    private String language = "";

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
