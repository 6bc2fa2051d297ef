// Stand-in for the Google Drive Android API's DriveId (not served; it needs Google Play services,
// a host program this machine lacks). It names one file of the stand-in Drive folder by its path.
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

public final class DriveId implements Parcelable {

    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel in) {
            return new DriveId(in.readString());
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };

    final String path;

    DriveId(String path) {
        this.path = path;
    }

    public DriveResource asDriveResource() {
        return new DriveResource() {
            @Override
            public DriveId getDriveId() {
                return DriveId.this;
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }
}
