// Stand-in for the store's billing library, which no registry here serves.
package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// A past purchase of the store's history, read from its JSON as Purchase reads its products.
public class PurchaseHistoryRecord {
    private final JSONObject mJson;

    public PurchaseHistoryRecord(String json) throws JSONException {
        mJson = new JSONObject(json);
    }

    public ArrayList<String> getSkus() {
        return Purchase.readSkus(mJson);
    }
}
