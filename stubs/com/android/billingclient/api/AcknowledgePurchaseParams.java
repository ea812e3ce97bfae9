// Stand-in for the store's billing library, which no registry here serves.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    String purchaseToken = "";

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams mParams = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            mParams.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Unlike the library, build never checks for a token.
         */
        public AcknowledgePurchaseParams build() {
            return mParams;
        }
    }
}
