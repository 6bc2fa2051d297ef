// Stand-in for tinyMediaManager's scraper API (org.tinymediamanager:api-scraper), whose served
// versions differ from the API this app calls.
package org.tinymediamanager.scraper;

import org.tinymediamanager.scraper.entities.MediaType;

/**
 * What a metadata search looks for: a kind of media, a query, and optionally a year and a
 * language (ISO 639-2/B code).
 */
public class MediaSearchOptions {
    private final MediaType mediaType;
    private final String query;
    private int year;
    private String language;

    public MediaSearchOptions(MediaType mediaType, String query) {
        this.mediaType = mediaType;
        this.query = query;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public String getQuery() {
        return query;
    }

    /**
     * @return the year, or 0 when none was set
     */
    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
