// Stand-in for the store's billing library, which no registry here serves.
package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A purchase, read from its JSON ("productIds" or "productId", "purchaseToken", "purchaseState",
// "acknowledged").
public class Purchase {
    private final String mOriginalJson;
    private final JSONObject mJson;
    /**
     * Set by this stub's acknowledgePurchase; the library's Purchase never changes after parsing,
     * so it would need a fresh query.
     */
    boolean acknowledged;

    public Purchase(String json) throws JSONException {
        mOriginalJson = json;
        mJson = new JSONObject(json);
        acknowledged = mJson.optBoolean("acknowledged");
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public ArrayList<String> getSkus() {
        return readSkus(mJson);
    }

    public String getPurchaseToken() {
        return mJson.optString("purchaseToken");
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    static ArrayList<String> readSkus(JSONObject json) {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray productIds = json.optJSONArray("productIds");
        if (productIds == null) {
            skus.add(json.optString("productId"));
        } else {
            for (int i = 0; i < productIds.length(); i++) {
                skus.add(productIds.optString(i));
            }
        }
        return skus;
    }
}
