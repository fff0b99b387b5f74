/*
 * Stand-in for Google Play Billing's client (the billing service is not rebuilt here). It answers
 * unpaid: setup succeeds, product details are answered for the ids asked for, the account owns
 * no purchase and a purchase flow ends as cancelled, without a purchase. What the account owns
 * (OWNED) and whether a flow is paid (paid) are never changed here; only tests set them.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int ERROR = 6;
    private static final int ITEM_NOT_OWNED = 8;

    /** The purchases this account owns and has not consumed. */
    static final List<Purchase> OWNED = new ArrayList<Purchase>();
    /** Whether a purchase flow is paid for. */
    static boolean paid = false;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with a null listener or without enablePendingPurchases here; the library's build
         * throws for either.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * Calls back at once on the calling thread here; the library binds to the Play Store service
     * and answers later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Ignores the feature here, so every feature is supported while ready; the library answers per
     * feature.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(ready ? OK : SERVICE_DISCONNECTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<ProductDetails>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        responseListener.onProductDetailsResponse(result(ready ? OK : SERVICE_DISCONNECTED), details);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<Purchase>();
        if ("inapp".equals(params.productType)) {
            synchronized (OWNED) {
                purchases.addAll(OWNED);
            }
        }
        responseListener.onQueryPurchasesResponse(result(ready ? OK : SERVICE_DISCONNECTED), purchases);
    }

    /** The flow for one product: unpaid, it ends as cancelled; paid, the account owns the product. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Here no purchase screen opens, the listener is called before this returns, and OK comes
        // back even when not ready.
        if (!paid) {
            listener.onPurchasesUpdated(result(USER_CANCELED), null);
            return result(OK);
        }
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", context.getPackageName())
                    .put("productIds", new JSONArray().put(params.productDetailsParamsList.get(0).productDetails.getProductId()))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", params.obfuscatedAccountId);
            // An empty signature here; the library passes the store's signature.
            Purchase purchase = new Purchase(json.toString(), "");
            synchronized (OWNED) {
                OWNED.add(purchase);
            }
            List<Purchase> purchases = new ArrayList<Purchase>();
            purchases.add(purchase);
            listener.onPurchasesUpdated(result(OK), purchases);
        } catch (JSONException e) {
            listener.onPurchasesUpdated(result(ERROR), null);
        }
        return result(OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        synchronized (OWNED) {
            for (Iterator<Purchase> it = OWNED.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(params.purchaseToken)) {
                    it.remove();
                    responseListener.onConsumeResponse(result(OK), params.purchaseToken);
                    return;
                }
            }
        }
        responseListener.onConsumeResponse(result(ITEM_NOT_OWNED), params.purchaseToken);
    }
}
