// Stand-in for Google Play Billing's BillingClientStateListener (the Play Store app the served
// library talks to is missing on this machine).
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
