// Stand-in for tinyMediaManager's scraper API (org.tinymediamanager:api-scraper), whose served
// versions differ from the API this app calls.
package org.tinymediamanager.scraper;

import org.tinymediamanager.scraper.entities.MediaType;

/**
 * One title found by a metadata search.
 */
public class MediaSearchResult {
    private final String title;
    private final int year;
    private final MediaType mediaType;
    private final String posterUrl;

    public MediaSearchResult(String title, int year, MediaType mediaType, String posterUrl) {
        this.title = title;
        this.year = year;
        this.mediaType = mediaType;
        this.posterUrl = posterUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getYear() {
        return year;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    @Override
    public String toString() {
        return "MediaSearchResult{" + title + " (" + year + "), " + mediaType + ", " + posterUrl + "}";
    }
}
