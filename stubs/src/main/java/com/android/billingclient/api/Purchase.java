/*
 * Stand-in for Google Play Billing (the billing service is not rebuilt here): a purchase, read
 * from the store's JSON ("orderId", "productId" or "productIds", "purchaseState" with 0 purchased
 * and 4 pending, "purchaseToken") and its signature.
 */
package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    /**
     * These state constants sit directly on Purchase in this stub, while Play Billing keeps the
     * same values in the nested Purchase.PurchaseState.
     */
    public static final int STATE_UNSPECIFIED = 0;
    public static final int STATE_PURCHASED = 1;
    public static final int STATE_PENDING = 2;

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<String>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids == null) {
            skus.add(json.optString("productId"));
        } else {
            for (int i = 0; i < ids.length(); i++) {
                skus.add(ids.optString(i));
            }
        }
        return skus;
    }

    public int getPurchaseState() {
        // Only a stored 0 counts as purchased here, so a missing key (default 1) or any value but
        // 0 or 4 gives STATE_UNSPECIFIED, unlike Play Billing, which reports those as purchased.
        switch (json.optInt("purchaseState", 1)) {
            case 0:
                return STATE_PURCHASED;
            case 4:
                return STATE_PENDING;
            default:
                return STATE_UNSPECIFIED;
        }
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
