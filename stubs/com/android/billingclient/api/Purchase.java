/*
 * Stand-in for Play Billing's Purchase: an owned purchase, read from its JSON. Its purchaseState
 * field holds one of the PurchaseState values.
 */
package com.android.billingclient.api;

import org.json.JSONException;

import java.util.List;

public class Purchase extends PurchaseHistoryRecord {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static class PurchasesResult {
        private final List<Purchase> mPurchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            mPurchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchasesList;
        }
    }

    public Purchase(String json, String signature) throws JSONException {
        super(json, signature);
    }

    public String getOrderId() {
        return mJson.optString("orderId");
    }

    public int getPurchaseState() {
        return mJson.optInt("purchaseState");
    }
}
