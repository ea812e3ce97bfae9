/*
 * Connects to Google Play Billing for one in-app product and turns on premium in the activity when
 * a completed purchase of it is found. start() must run first: it builds the client, registers
 * this object for purchase updates, and once setup succeeds it checks owned purchases and fetches
 * the product's details. skuResponse caches those details, and showPurchase needs them before it
 * can open the purchase flow. Both owned and new purchases pass through handlePurchase, which
 * applies premium and acknowledges the purchase, judging completion from the purchase's raw JSON
 * state.
 */
package com.calletor.fiftheditioncustombuilder;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Null until start() runs; queryPurchases, showPurchase and both check methods do nothing
     * while it is null.
     */
    private BillingClient mBillingClient;
    /**
     * Product id matched against the details query results and against each purchase's SKU list;
     * only purchases containing it unlock premium.
     */
    final String PREMIUM_UPGRADE = "fifth_edition_custom_builder_premium_upgrade";
    /**
     * Formatted price from the last successful details query; stays empty until one returns.
     */
    String mPremiumUpgradePrice = "";
    MainActivity mActivity;
    /**
     * Set only by skuResponse, so showPurchase does nothing until the details query has answered
     * with this product.
     */
    SkuDetails premiumSkuDetails = null;

    public BillingManager(MainActivity activity) {
        mActivity = activity;
    }

    public void start() {
        // enablePendingPurchases lets the library report purchases still awaiting payment; those
        // reach handlePurchase with a state other than 0 and are neither applied nor acknowledged.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();

        Log.i("PREMUPGR", "starting");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult responseCode) {
                // On any other setup code the result is only logged, so the details are never
                // fetched and showPurchase stays inert.
                if (responseCode.getResponseCode() ==BillingClient.BillingResponseCode.OK) {
                    Log.i("PREMUPGR","setup OK");
                    // Both calls are asynchronous, so their callbacks can finish in either order.
                    checkForPremiumPurchase();
                    queryPurchases();
                } else {
                    Log.i("PREMUPGR","setup - " + responseCode.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnect is attempted here.
                Log.i("PREMUPGR","disconnect");
            }
        });
    }

    public void queryPurchases() {
        if (mBillingClient != null) {
            List<String> skuList = new ArrayList<> ();
            skuList.add(PREMIUM_UPGRADE);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            // INAPP selects one-time products, matching the purchase queries below.
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            mBillingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            // Process the result.
                            skuResponse(billingResult, skuDetailsList);
                        }
                    });
        }


    }

    public void skuResponse(BillingResult result, List<SkuDetails> skuDetails) {
        // A failed response or a null list leaves the cached price and details as they were.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                && skuDetails != null) {
            for (SkuDetails skuDetail : skuDetails) {
                String sku = skuDetail.getSku();
                String price = skuDetail.getPrice();
                // Other SKUs in the response are ignored; if the id appeared twice, the last entry
                // wins.
                if (PREMIUM_UPGRADE.equals(sku)) {
                    mPremiumUpgradePrice = price;
                    premiumSkuDetails = skuDetail;
                }
            }
        }
    }

    public void showPurchase() {
        Log.i("PREMUPGR", "show purchase");
        if (mBillingClient != null && premiumSkuDetails != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(premiumSkuDetails)
                    .build();
            // The outcome comes back later through onPurchasesUpdated, because start() registered
            // this object as the listener.
            mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
            Log.i("PREMUPGR", "launching billing flow");
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchasesList) {

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchasesList != null) {
            for (Purchase purchases : purchasesList) {
                handlePurchase(purchases);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i("PREMUPGR", "user canceled");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An already-owned product can still come with its purchases, which are reprocessed so
            // premium is applied here too.
            Log.i("PREMUPGR", "item already owned");
            if (purchasesList != null) {
                for (Purchase purchases : purchasesList) {
                    handlePurchase(purchases);
                }
            } else {
                Log.i("PREMUPGR", "item already owned: purchases null");
            }
        }
    }

    public void handlePurchase(Purchase purchase) {
        Log.i("PREMUPGR", "handling purchase: " + getActualPurchaseState(purchase));
        // Only state 0 counts; pending or unreadable purchases skip both applying and
        // acknowledging, so they are handled again only when a later query or update reports them.
        if (getActualPurchaseState(purchase) == 0) {
            // Premium is applied before, and regardless of, the acknowledgment result.
            if (purchase.getSkus().contains(PREMIUM_UPGRADE)) {
                applyPremiumUpgrade();
            }
            // Play Billing refunds purchases left unacknowledged, so each one not yet acknowledged
            // is acknowledged once here; the response is not inspected.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                    }
                });
            }
        }
    }

    public void checkForPremiumPurchase() {
        if (mBillingClient != null) {
            Log.i("PREMUPGR", "premium local check");
            // Asks for purchases the client currently reports as owned, which is how premium is
            // restored on each start.
            mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    Log.i("PREMUPGR", "billing response");
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.i("PREMUPGR", "response count: " + list.size());
                        for (Purchase purchase : list) {
                            if (purchase.getSkus().contains(PREMIUM_UPGRADE)) {
                                if (getActualPurchaseState(purchase) == 0) {
                                    Log.i("PREMUPGR", "store PURCHASE FOUND");
                                    // Unacknowledged purchases go through handlePurchase, which
                                    // also applies premium before acknowledging, so either branch
                                    // applies it once.
                                    if (purchase.isAcknowledged()) {
                                        applyPremiumUpgrade();
                                    } else {
                                        handlePurchase(purchase);
                                    }
                                } else {
                                    Log.i("PREMUPGR", "store PURCHASE FOUND BUT PENDING ("
                                            + getActualPurchaseState(purchase) + ")");

                                }
                            } else {
                                Log.i("PREMUPGR", "purchase: " + purchase.getSkus().toString());
                            }
                        }
                    } else {
                        Log.i("PREMUPGR", "billing response not ok: " + billingResult.getResponseCode());
                    }
                }
            });

        }
    }


    /**
     * Reads purchase history instead of owned purchases and checks no purchase state, so any
     * record whose SKUs include the id applies premium.
     */
    public void checkForPremiumPurchaseAsync() {
        if (mBillingClient != null) {
            Log.i("PREMUPGR", "async store check");
            mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && list != null) {
                        for (PurchaseHistoryRecord purchase : list) {
                            if (purchase.getSkus().contains(PREMIUM_UPGRADE)) {
                                Log.i("PREMUPGR", "store PURCHASE FOUND");
                                // A list with several matching records calls applyPremiumUpgrade
                                // once per record.
                                applyPremiumUpgrade();
                            } else {
                                Log.i("PREMUPGR", "purchase: " + purchase.getSkus().toString());
                            }
                        }
                    }
                }
            });
        }
    }

    public void applyPremiumUpgrade() {
        // Skipped when no activity was given to the constructor.
        if (mActivity != null) {
            Log.i("PREMUPGR", "premium APPLIED");
            mActivity.applyPremium();
        }
    }

    // Reads the raw purchase state from the original JSON, where 0 means purchased.
    public int getActualPurchaseState (Purchase purchase) {
        // The fallback -10 is never 0, so a null purchase, unparsable JSON or a missing key all
        // read as not purchased.
        int actualPurchaseState = -10;

        if (purchase != null) {
            try {
                JSONObject json = new JSONObject(purchase.getOriginalJson());
                // optInt yields the fallback when the key is absent or its value cannot be read as
                // a number.
                actualPurchaseState = json.optInt("purchaseState", -10);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return actualPurchaseState;
    }


}
