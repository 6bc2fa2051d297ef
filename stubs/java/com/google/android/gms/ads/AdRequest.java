// Stand-in for Google Mobile Ads' AdRequest, whose real library loads its work from Google Play
// services, a host program this machine lacks. A request carries nothing here.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
