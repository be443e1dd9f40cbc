/*
 * Stand-in for Play Billing's AcknowledgePurchaseParams: the purchase token it is for.
 */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    private String mPurchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return mPurchaseToken;
    }

    public static class Builder {
        private final AcknowledgePurchaseParams mParams = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            mParams.mPurchaseToken = purchaseToken;
            return this;
        }

        /**
         * build() here accepts an unset token, whereas Play Billing's builder throws when none is
         * set.
         */
        public AcknowledgePurchaseParams build() {
            return mParams;
        }
    }
}
