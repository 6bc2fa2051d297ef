// Stand-in for tinyMediaManager's scraper API (org.tinymediamanager:api-scraper), whose served
// versions differ from the API this app calls.
package org.tinymediamanager.scraper.entities;

/**
 * The kind of media a metadata search looks for.
 */
public enum MediaType {
    MOVIE,
    TV_SHOW
}
