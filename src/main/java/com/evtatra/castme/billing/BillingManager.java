/*
 * Checks for and buys the "remove_ads" in-app item through the Play Billing client, and tells
 * registered listeners when they should query purchase state again. The constructor builds the
 * client, registers the purchase-update listener and starts connecting. Each public method first
 * calls ensureConnected, so a dropped connection is reopened lazily on the next call. Listeners
 * are told when a purchase update arrives and when a connection is set up successfully, and the
 * notification carries no details. isAdsRemoved and purchaseRemoveAds only do their work while the
 * client reports ready.
 */
package com.evtatra.castme.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import org.apache.commons.collections4.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingManager {

    /**
     * Callbacks notified on purchase updates and after each successful connection setup.
     */
    private final List<PurchaseListener> listeners = new ArrayList<>();
    private final BillingClient billingClient;

    /**
     * True while a connection attempt from ensureConnected is in flight, so repeated calls don't
     * start a second one; reset when setup finishes or the service disconnects.
     */
    private boolean purchasePending;

    /**
     * The billing result and purchase list are not inspected here; listeners are only prompted to
     * re-query, for example through isAdsRemoved.
     */
    private final PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            for (PurchaseListener listener : listeners) {
                listener.onPurchaseChanged();
            }
        }
    };

    public BillingManager(Context context) {
        BillingClient.Builder builder = BillingClient.newBuilder(context);
        builder.setListener(purchaseListener);
        // The Play Billing library requires pending purchases to be enabled before build().
        builder.enablePendingPurchases();
        billingClient = builder.build();
        ensureConnected();
    }

    private void ensureConnected() {
        // A connection is started only when the client is not ready and no earlier attempt is
        // still pending.
        if (!billingClient.isReady() && !purchasePending) {
            purchasePending = true;

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    purchasePending = false;
                    // Response code 0 is the library's OK code; listeners re-query now that the
                    // client is ready.
                    if (billingResult.getResponseCode() == 0) {
                        for (PurchaseListener listener : listeners) {
                            listener.onPurchaseChanged();
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Clearing the flag lets the next public call start a fresh connection.
                    purchasePending = false;
                }
            });
        }
    }

    /**
     * Receives the querySkuDetailsAsync result; its response code is not checked, and a null or
     * empty list means no flow is shown. Only one SKU is queried, so the first entry is the item
     * to buy.
     */
    private void launchPurchaseFlow(Activity activity, BillingResult billingResult, List skuDetailsList) {
        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
            return;
        }
        BillingFlowParams.Builder builder =
                BillingFlowParams.newBuilder();
        builder.setSkuDetails((SkuDetails) skuDetailsList.get(0));

        BillingFlowParams flowParams = builder.build();
        billingClient.launchBillingFlow(activity, flowParams);
    }

    public void addListener(PurchaseListener listener) {
        ensureConnected();
        listeners.add(listener);
    }

    /**
     * Reports true while the client is not ready. Once ready, it queries the cached "inapp"
     * purchases synchronously and treats a null result or null list as no purchases.
     */
    public boolean isAdsRemoved() {
        ensureConnected();
        if (!billingClient.isReady()) {
            return true;
        }

        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");
        Iterable<Purchase> result = purchasesResult == null
                ? Collections.emptyList()
                : ListUtils.emptyIfNull(purchasesResult.getPurchasesList());

        for (Purchase purchase : result) {
            if (purchase.getSkus().contains("remove_ads")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns without a purchase flow if the client isn't ready yet; the ensureConnected call
     * above lets a later call succeed. The flow itself opens asynchronously, after the SKU details
     * arrive.
     */
    public void purchaseRemoveAds(Activity activity) {
        ensureConnected();
        if (!billingClient.isReady()) {
            return;
        }
        List<String> skuList = new ArrayList<>();
        skuList.add("remove_ads");

        SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType("inapp");

        billingClient.querySkuDetailsAsync(
                params.build(),
                (billingResult, skuDetailsList) -> launchPurchaseFlow(activity, billingResult, skuDetailsList));
    }

    public void removeListener(PurchaseListener listener) {
        ensureConnected();
        listeners.remove(listener);
    }

    /**
     * Callback with no arguments; implementations must ask the manager for current state
     * themselves.
     */
    public interface PurchaseListener {

        void onPurchaseChanged();
    }
}
