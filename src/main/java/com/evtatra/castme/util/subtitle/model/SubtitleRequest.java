package com.evtatra.castme.util.subtitle.model;

/**
 * One subtitle to download: where it comes from, the file it is saved to, and the name shown
 * for its track.
 */
public class SubtitleRequest {
    public final String url;
    public final String path;
    public final String name;

    public SubtitleRequest(String url, String path, String name) {
        this.url = url;
        this.path = path;
        this.name = name;
    }

    @Override
    public String toString() {
        return "SubtitleRequest{" + name + ", " + url + " -> " + path + "}";
    }
}
