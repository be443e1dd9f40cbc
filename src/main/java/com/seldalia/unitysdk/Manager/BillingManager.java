/*
 * Wraps the Play Billing client. The constructor builds the client on the UI thread and connects
 * right away. The setup result and any disconnect are both routed to onBillingSetupFinished.
 * initiatePurchaseFlow registers the receiver that onPurchasesUpdated forwards results to. SKU
 * queries, purchase queries, consume and acknowledge go straight to the client with
 * caller-supplied listeners, so they need a ready client. destroy ends the connection and drops
 * the client.
 */
package com.seldalia.unitysdk.Manager;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Receiver for purchase-flow results, given the billing response code and the purchase list,
     * which may be null.
     */
    interface PurchaseUpdated{
        void onPurchasesUpdated(int response, @Nullable List<Purchase> purchases);
    }
    /**
     * Stays null until the runnable posted by the constructor runs on the UI thread, and is null
     * again after destroy.
     */
    private BillingClient mBillingClient = null;
    /**
     * Only the listener from the latest initiatePurchaseFlow call is kept.
     */
    private PurchaseUpdated mPurchaseUpdated;
    private Activity mActivity;

    BillingManager(Activity activity){
        mActivity = activity;
        initiateBillingClient();
    }

    /**
     * Checks for null first because the client is built asynchronously, so false covers both the
     * not-yet-built and the not-connected cases.
     */
    Boolean isReady(){
        return mBillingClient != null && mBillingClient.isReady();
    }

    private void initiateBillingClient(){
        // Building and connecting are posted to the UI thread, so the constructor returns before
        // the client exists.
        mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                mBillingClient = BillingClient.newBuilder(mActivity)
                        .enablePendingPurchases()
                        .setListener(BillingManager.this)
                        .build();

                startConnection();
            }
        });
    }

    /**
     * Both outcomes go through onBillingSetupFinished, and a disconnect passes -1 in place of a
     * billing response code.
     */
    void startConnection(){
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                BillingManager.this.onBillingSetupFinished(billingResult.getResponseCode());

            }
            @Override
            public void onBillingServiceDisconnected() {
                BillingManager.this.onBillingSetupFinished(-1);
            }
        });
    }

    void onBillingSetupFinished(int response) {
        throw new RuntimeException("Stub!");
    }

    /**
     * Requires a ready client. The listener is stored before launching, so results delivered to
     * onPurchasesUpdated reach this flow's caller.
     */
    void initiatePurchaseFlow (SkuDetails skuDetails, PurchaseUpdated purchaseUpdated) {
        mPurchaseUpdated = purchaseUpdated;
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
    }



    /**
     * Called by the billing client for purchase updates. Updates that arrive before any purchase
     * flow has set a listener are dropped.
     */
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

        if(mPurchaseUpdated == null){
            return;
        }
        mPurchaseUpdated.onPurchasesUpdated(billingResult.getResponseCode(), purchases);
    }


    // SKU, the key identifier of an in-app product. Which is required for querying product details in all IAP APIs.

    void getSkuDetailsAsync(List<String> skuList, String skuType, SkuDetailsResponseListener onSkuDetailsResponse){
        // A null or empty list returns without querying, so the listener is never called in that
        // case.
        if(skuList == null || skuList.isEmpty()){
            return;
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(skuType);

        mBillingClient.querySkuDetailsAsync(params.build(), onSkuDetailsResponse);
    }

    /**
     * Synchronous query of the purchases the client holds for the given type, and it needs a
     * connected client.
     */
    List<Purchase> queryPurchases(String itemType){
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(itemType);

        return purchasesResult.getPurchasesList();
    }

    void queryPurchaseHistoryAsync(String itemType, PurchaseHistoryResponseListener purchaseHistoryResponseListener){

        mBillingClient.queryPurchaseHistoryAsync(itemType, purchaseHistoryResponseListener);
    }

    /**
     * Consumes the purchase with this token, which lets a consumable be bought again. The outcome
     * goes to the listener.
     */
    void handlePurchase(String purchaseToken, ConsumeResponseListener listener) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        mBillingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Acknowledges using only the purchase token, which is how unconsumed purchases are confirmed.
     * The result goes to the listener.
     */
    void acknowledgePurchase(Purchase purchase, AcknowledgePurchaseResponseListener listener) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    void destroy(){
        // The connection is ended even while it is still connecting or after a disconnect, so the
        // service and the listener are released.
        if (mBillingClient != null) {
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            mBillingClient.endConnection();
            // With the field cleared, isReady reports false, and using billing again needs a newly
            // built client.
            mBillingClient = null;
        }
    }
}
