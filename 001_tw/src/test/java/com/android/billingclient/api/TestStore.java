package com.android.billingclient.api;

import java.util.UUID;

import org.json.JSONObject;

/** Tests only: makes the stand-in store's purchase flows paid, or gives the account a purchase. */
public class TestStore {
	public static void reset() {
		BillingClient.paid = false;
		BillingClient.OWNED.clear();
	}

	public static void setPaid(boolean paid) {
		BillingClient.paid = paid;
	}

	/** purchaseState: 0 purchased, 4 pending. */
	public static Purchase own(String productId, int purchaseState) throws Exception {
		JSONObject json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("productId", productId)
				.put("purchaseState", purchaseState).put("purchaseToken", UUID.randomUUID().toString());
		Purchase purchase = new Purchase(json.toString(), "sig-" + productId);
		BillingClient.OWNED.add(purchase);
		return purchase;
	}

	public static int owned() {
		return BillingClient.OWNED.size();
	}
}
