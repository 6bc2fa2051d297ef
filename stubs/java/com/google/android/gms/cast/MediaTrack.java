// Stand-in for Google Play services' Cast SDK, which needs Google Play services (absent here).
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

/** A text, audio or video track of a media item (the app sends WebVTT subtitles). */
public final class MediaTrack implements Parcelable {

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;

    public static final int SUBTYPE_NONE = 0;
    public static final int SUBTYPE_SUBTITLES = 1;
    public static final int SUBTYPE_CAPTIONS = 2;

    private final long id;
    private final int type;
    private int subtype = SUBTYPE_NONE;
    private String name;
    private String contentId;
    private String contentType;
    private String language;

    MediaTrack(long id, int type) {
        this.id = id;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getSubtype() {
        return subtype;
    }

    public String getName() {
        return name;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public String getLanguage() {
        return language;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeInt(type);
        out.writeInt(subtype);
        out.writeString(name);
        out.writeString(contentId);
        out.writeString(contentType);
        out.writeString(language);
    }

    public static final Creator<MediaTrack> CREATOR = new Creator<MediaTrack>() {
        @Override
        public MediaTrack createFromParcel(Parcel in) {
            MediaTrack track = new MediaTrack(in.readLong(), in.readInt());
            track.subtype = in.readInt();
            track.name = in.readString();
            track.contentId = in.readString();
            track.contentType = in.readString();
            track.language = in.readString();
            return track;
        }

        @Override
        public MediaTrack[] newArray(int size) {
            return new MediaTrack[size];
        }
    };

    public static class Builder {

        private final MediaTrack track;

        public Builder(long trackId, int trackType) {
            track = new MediaTrack(trackId, trackType);
        }

        public Builder setName(String name) {
            track.name = name;
            return this;
        }

        public Builder setSubtype(int subtype) {
            track.subtype = subtype;
            return this;
        }

        public Builder setContentId(String contentId) {
            track.contentId = contentId;
            return this;
        }

        public Builder setContentType(String contentType) {
            track.contentType = contentType;
            return this;
        }

        public Builder setLanguage(String language) {
            track.language = language;
            return this;
        }

        public MediaTrack build() {
            return track;
        }
    }
}
