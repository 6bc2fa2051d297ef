// Stand-in for Google Play Billing's PurchasesUpdatedListener (the Play Store app the served
// library talks to is missing on this machine).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
