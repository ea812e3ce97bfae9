/*
 * Starts MainActivity under Robolectric against the store lists that BillingClient exposes here as
 * static fields, and checks the upgrade state. Premium is off by default. It is applied for an
 * owned purchase and for an OK or already-owned update. A history record applies it only through
 * checkForPremiumPurchaseAsync.
 */
package com.calletor.fiftheditioncustombuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;

import java.util.Collections;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String PREMIUM = "fifth_edition_custom_builder_premium_upgrade";

    @Before
    public void emptyStore() {
        // The store lists are static and shared by all tests, so each test starts from empty.
        BillingClient.storeProducts.clear();
        BillingClient.storePurchases.clear();
        BillingClient.storeHistory.clear();
    }

    static MainActivity start() {
        // setup() takes the activity through create, start and resume, so onCreate has already
        // started billing when the activity is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Purchase purchase(int purchaseState) throws JSONException {
        // Only purchaseState varies; each purchase starts unacknowledged so the test can see
        // acknowledgement happen.
        return new Purchase("{\"productId\":\"" + PREMIUM + "\",\"purchaseToken\":\"token\",\"purchaseState\":"
                + purchaseState + ",\"acknowledged\":false}");
    }

    static boolean upgradeShown(MainActivity activity) {
        return activity.findViewById(R.id.upgrade_button).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startOpensWithUpgradeButtonAndNoPremium() {
        MainActivity activity = start();

        assertNotNull(activity.mCustomManager.getCharacter());
        assertTrue(upgradeShown(activity));
        assertFalse(activity.mPremium);
        assertEquals("", activity.mBillingManager.mPremiumUpgradePrice);
    }

    @Test
    public void ownedPurchaseIsAppliedAndAcknowledgedOnStartButPendingIsNot() throws JSONException {
        // A purchase in state 4 leaves premium off and the button shown.
        BillingClient.storePurchases.add(purchase(4));
        MainActivity pending = start();
        assertFalse(pending.mPremium);
        assertTrue(upgradeShown(pending));

        BillingClient.storePurchases.clear();
        BillingClient.storePurchases.add(purchase(0));
        MainActivity owned = start();
        assertTrue(owned.mPremium);
        assertFalse(upgradeShown(owned));
        // Starting with an owned purchase also acknowledges it in the store.
        assertTrue(BillingClient.storePurchases.get(0).isAcknowledged());
    }

    @Test
    public void upgradeButtonLaunchesPurchaseFlowThatEndsCancelled() throws JSONException {
        // The listed product's price is read on start; with no product the price stays "".
        BillingClient.storeProducts.add(new SkuDetails("{\"productId\":\"" + PREMIUM + "\",\"price\":\"$2.99\"}"));
        MainActivity activity = start();
        assertEquals("$2.99", activity.mBillingManager.mPremiumUpgradePrice);

        // performClick returns true because a listener is set; the flow ends cancelled, so nothing
        // changes.
        assertTrue(activity.findViewById(R.id.upgrade_button).performClick());
        assertFalse(activity.mPremium);
        assertTrue(upgradeShown(activity));
    }

    @Test
    public void purchaseUpdatesAndHistoryApplyPremium() throws JSONException {
        MainActivity cancelled = start();
        // A USER_CANCELED result ignores the purchases passed with it, while OK and
        // ITEM_ALREADY_OWNED apply premium.
        cancelled.mBillingManager.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED),
                Collections.singletonList(purchase(0)));
        assertFalse(cancelled.mPremium);

        MainActivity bought = start();
        bought.mBillingManager.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(purchase(0)));
        assertTrue(bought.mPremium);

        MainActivity alreadyOwned = start();
        alreadyOwned.mBillingManager.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED),
                Collections.singletonList(purchase(0)));
        assertTrue(alreadyOwned.mPremium);

        // History alone is not consulted on start; premium appears only after
        // checkForPremiumPurchaseAsync, whose result is already applied when the call returns
        // here.
        BillingClient.storeHistory.add(new PurchaseHistoryRecord("{\"productIds\":[\"" + PREMIUM + "\"]}"));
        MainActivity restored = start();
        assertFalse(restored.mPremium);
        restored.mBillingManager.checkForPremiumPurchaseAsync();
        assertTrue(restored.mPremium);
        assertFalse(upgradeShown(restored));
    }
}
