// Stand-in for the Google Drive Android API's OpenFileActivityOptions (not served; it needs
// Google Play services, a host program this machine lacks): which MIME types the picker offers.
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.List;

public final class OpenFileActivityOptions {

    final ArrayList<String> mimeTypes;

    private OpenFileActivityOptions(ArrayList<String> mimeTypes) {
        this.mimeTypes = mimeTypes;
    }

    public static final class Builder {

        private final ArrayList<String> mimeTypes = new ArrayList<>();

        public Builder setMimeType(List<String> mimeTypes) {
            this.mimeTypes.clear();
            this.mimeTypes.addAll(mimeTypes);
            return this;
        }

        public OpenFileActivityOptions build() {
            return new OpenFileActivityOptions(new ArrayList<>(mimeTypes));
        }
    }
}
