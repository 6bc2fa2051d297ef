package com.evtatra.castme.pages.dlna;

import android.content.res.Resources;
import android.net.Uri;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.container.Container;

/**
 * One object of a media server's ContentDirectory: a folder or a playable item. The title is the
 * object's title; an item's subtitle is its MIME type and size, formatted in the locale of the
 * given resources.
 */
public class DlnaEntry extends ListItem {
    private static final String[] SIZE_UNITS = {"B", "kB", "MB", "GB", "TB"};

    private final Service service;
    private final DIDLObject object;
    private boolean showExtension;

    public DlnaEntry(Resources resources, int iconRes, Service service, DIDLObject object) {
        super(iconRes, object.getTitle(), false, describe(resources, object), resourceUrl(object), null);
        this.service = service;
        this.object = object;
    }

    public Service getService() {
        return service;
    }

    public DIDLObject getDidlObject() {
        return object;
    }

    /**
     * The URL of the first resource, or null when the object has none.
     */
    public String getResourceUrl() {
        return getUrl();
    }

    public String getId() {
        return object.getId();
    }

    public boolean isFolder() {
        return object instanceof Container;
    }

    /**
     * When set, an item's title ends with the extension of its resource's file name.
     */
    public void setShowExtension(boolean showExtension) {
        this.showExtension = showExtension;
    }

    @Override
    public String getTitle() {
        String title = super.getTitle();
        if (!showExtension || title == null || isFolder() || getUrl() == null) return title;

        String name = Uri.parse(getUrl()).getLastPathSegment();
        int dot = name != null ? name.lastIndexOf('.') : -1;
        if (dot < 0) return title;
        String extension = name.substring(dot);
        return title.endsWith(extension) ? title : title + extension;
    }

    private static String resourceUrl(DIDLObject object) {
        Res res = object.getFirstResource();
        return res != null ? res.getValue() : null;
    }

    private static String describe(Resources resources, DIDLObject object) {
        Res res = object.getFirstResource();
        if (res == null) return null;

        StringBuilder text = new StringBuilder();
        if (res.getProtocolInfo() != null) text.append(res.getProtocolInfo().getContentFormat());
        if (res.getSize() != null) {
            Locale locale = ConfigurationCompat.getLocales(resources.getConfiguration()).get(0);
            if (text.length() > 0) text.append(", ");
            text.append(formatSize(locale != null ? locale : Locale.getDefault(), res.getSize()));
        }
        return text.length() > 0 ? text.toString() : null;
    }

    private static String formatSize(Locale locale, long bytes) {
        double value = bytes;
        int unit = 0;
        while (value >= 1000 && unit < SIZE_UNITS.length - 1) {
            value /= 1000;
            unit++;
        }
        return unit == 0
                ? bytes + " " + SIZE_UNITS[0]
                : String.format(locale, "%.1f %s", value, SIZE_UNITS[unit]);
    }
}
