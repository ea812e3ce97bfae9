// Stand-in for the store's billing library, which no registry here serves.
package com.android.billingclient.api;

public class BillingResult {
    private final int mResponseCode;

    public BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
