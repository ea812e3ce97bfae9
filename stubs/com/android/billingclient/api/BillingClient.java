// Stand-in for the store's billing library, which no registry here serves. It answers as a store
// on which nothing was bought: its catalogue, purchases and history start empty, and only a
// test's own call fills them. Nobody can pay here, so every purchase flow ends cancelled.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final List<SkuDetails> storeProducts = new ArrayList<>();
    public static final List<Purchase> storePurchases = new ArrayList<>();
    public static final List<PurchaseHistoryRecord> storeHistory = new ArrayList<>();

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private PurchasesUpdatedListener mListener;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private final BillingClient mClient = new BillingClient();

        public Builder setListener(PurchasesUpdatedListener listener) {
            mClient.mListener = listener;
            return this;
        }

        /**
         * Does nothing here; the library's build throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return mClient;
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        // Reports OK at once, within this call, and never disconnects; the library answers later
        // from the store's service.
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails product : storeProducts) {
            if (params.skusList.contains(product.getSku())) {
                found.add(product);
            }
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(BillingResponseCode.USER_CANCELED);
        mListener.onPurchasesUpdated(result, null);
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        for (Purchase purchase : storePurchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }

    /**
     * The type is ignored: every stored purchase is returned, where the library filters by it.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(storePurchases));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(storeHistory));
    }
}
