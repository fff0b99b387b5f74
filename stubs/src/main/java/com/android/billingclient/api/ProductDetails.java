/*
 * Stand-in for Google Play Billing (the billing service is not rebuilt here): a product's
 * details. The stand-in store has no listing, so it names a product by its id.
 */
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getName() {
        return productId;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + productId + "," + productType + "}";
    }
}
