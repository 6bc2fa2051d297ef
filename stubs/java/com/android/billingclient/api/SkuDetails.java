// Stand-in for Google Play Billing's SkuDetails (the Play Store app the served library talks to is
// missing on this machine): one product the stand-in store offers.
package com.android.billingclient.api;

public final class SkuDetails {

    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
