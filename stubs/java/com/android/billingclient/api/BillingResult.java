// Stand-in for Google Play Billing's BillingResult. The served billing library talks to the Play
// Store app, which this machine lacks; the stand-in store connects, knows no purchases but those a
// test adds, and cancels every purchase flow.
package com.android.billingclient.api;

public final class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
