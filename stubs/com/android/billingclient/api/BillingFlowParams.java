// Stand-in for the store's billing library, which no registry here serves.
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mParams.skuDetails = skuDetails;
            return this;
        }

        /**
         * Unlike the library, build never checks for SkuDetails.
         */
        public BillingFlowParams build() {
            return mParams;
        }
    }
}
