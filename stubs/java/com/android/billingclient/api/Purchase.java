// Stand-in for Google Play Billing's Purchase (the Play Store app the served library talks to is
// missing on this machine): one bought product of the stand-in store.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {

    private final String sku;
    final String type;

    Purchase(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);
        return skus;
    }

    public static final class PurchasesResult {

        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
