/*
 * Stand-in for Play Billing's BillingClient: a local store that answers unpaid. Its catalog and
 * the purchases the user owns start empty; only a test's own calls (addProduct, addOwnedPurchase,
 * markPaid, reset) change that. Every answer is posted to the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static final Map<String, SkuDetails> sCatalog = new HashMap<>();
    private static final Map<String, List<Purchase>> sOwned = new HashMap<>();
    private static final Map<String, List<PurchaseHistoryRecord>> sHistory = new HashMap<>();
    private static final Set<String> sPaid = new HashSet<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * The context is ignored here, while Play Billing's builder keeps it to bind to the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        /**
         * This does nothing, and build() below checks neither it nor a null listener, whereas Play
         * Billing's build() throws in both cases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    /** A test's own call: the store sells this product (SkuDetails JSON). */
    public static void addProduct(String skuDetailsJson) throws JSONException {
        SkuDetails details = new SkuDetails(skuDetailsJson);
        sCatalog.put(details.getSku(), details);
    }

    /** A test's own call: the user already owns this purchase, which is also in the history. */
    public static void addOwnedPurchase(String skuType, String purchaseJson, String signature) throws JSONException {
        own(skuType, new Purchase(purchaseJson, signature));
    }

    /** A test's own call: the user pays when the purchase flow for this sku is launched. */
    public static void markPaid(String sku) {
        sPaid.add(sku);
    }

    /** A test's own call: back to an empty, unpaid store. */
    public static void reset() {
        sCatalog.clear();
        sOwned.clear();
        sHistory.clear();
        sPaid.clear();
    }

    private static <T> List<T> listOf(Map<String, List<T>> map, String skuType) {
        return map.computeIfAbsent(skuType, k -> new ArrayList<>());
    }

    private static void own(String skuType, Purchase purchase) throws JSONException {
        listOf(sOwned, skuType).add(purchase);
        listOf(sHistory, skuType).add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
    }

    private static Purchase findOwned(String purchaseToken) {
        for (List<Purchase> purchases : sOwned.values()) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    public boolean isReady() {
        return mReady;
    }

    /**
     * Here the connection always succeeds with OK after one post, while Play Billing's can fail or
     * drop later.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mHandler.post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        mReady = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails details = sCatalog.get(sku);
            if (details != null && details.getType().equals(params.getSkuType())) {
                found.add(details);
            }
        }
        mHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /**
     * Without a payment for the sku the user cancels; with one the user now owns a new PURCHASED
     * purchase. The signature is a hash of the purchase JSON, as the stand-in has no signing key.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final SkuDetails details = params.getSkuDetails();
        mHandler.post(() -> {
            if (!sPaid.contains(details.getSku())) {
                mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            try {
                String json = new JSONObject()
                        .put("orderId", "GPA." + UUID.randomUUID())
                        .put("productId", details.getSku())
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                        .toString();
                Purchase purchase = new Purchase(json, Integer.toHexString(json.hashCode()));
                own(details.getType(), purchase);
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        // This returns OK at once for any sku, even one the user already owns; Play Billing can
        // answer an error code here instead.
        return new BillingResult(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(listOf(sOwned, skuType)));
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> history = new ArrayList<>(listOf(sHistory, skuType));
        mHandler.post(() -> listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), history));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        mHandler.post(() -> {
            Purchase purchase = findOwned(params.getPurchaseToken());
            if (purchase != null) {
                for (List<Purchase> purchases : sOwned.values()) {
                    purchases.remove(purchase);
                }
            }
            listener.onConsumeResponse(new BillingResult(purchase != null ? BillingResponseCode.OK
                    : BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken());
        });
    }

    /**
     * Acknowledging changes nothing in the stored purchase here; it only reports whether the token
     * is owned.
     */
    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        mHandler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(
                findOwned(params.getPurchaseToken()) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED)));
    }
}
