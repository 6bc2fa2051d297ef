// Stand-in for tinyMediaManager's scraper API (org.tinymediamanager:api-scraper), whose served
// versions differ from the API this app calls.
package org.tinymediamanager.scraper;

/**
 * One subtitle file found by a subtitle search.
 */
public class SubtitleSearchResult {
    private String id;
    private String url;
    private String title;
    private String languageName;
    private String releaseName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public String getReleaseName() {
        return releaseName;
    }

    public void setReleaseName(String releaseName) {
        this.releaseName = releaseName;
    }

    @Override
    public String toString() {
        return "SubtitleSearchResult{" + id + ", " + title + ", " + languageName + ", " + releaseName + ", " + url + "}";
    }
}
