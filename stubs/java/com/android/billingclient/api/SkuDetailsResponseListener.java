// Stand-in for Google Play Billing's SkuDetailsResponseListener (the Play Store app the served
// library talks to is missing on this machine).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
