// Stand-in for Google Mobile Ads' AdListener (Google Play services is a host program this
// machine lacks). Every callback does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
