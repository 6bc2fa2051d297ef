/*
 * Holds the data for one row of the DLNA lists: icon resource, title, hidden flag, subtitle, URL
 * and description. Both shorter constructors pass a null title and description, with hidden set to
 * false, to the full constructor.
 */
package com.evtatra.castme.pages.dlna;

public class ListItem {
    private int iconRes;
    private String title;
    /**
     * This is a boxed Boolean, so the full constructor and setHidden can store null here.
     */
    private Boolean hidden;
    private String subtitle;
    private String url;
    private String description;

    /**
     * Gives only an icon; every text field stays null.
     */
    protected ListItem(int iconRes) {
        this(iconRes, null, false, null, null, null);
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getHidden() {
        return hidden;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ListItem(int iconRes, String subtitle, String url) {
        this(iconRes, null, false, subtitle, url, null);
    }

    public ListItem(int iconRes, String title, Boolean hidden, String subtitle, String url, String description) {
        this.iconRes = iconRes;
        this.title = title;
        this.hidden = hidden;
        this.subtitle = subtitle;
        this.url=url;
        this.description=description;
    }
}
