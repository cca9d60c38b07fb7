package com.pridalio.android.iap.onestore.billing.model;

/**
 * A ONE store product with its price (in KRW).
 */
public class OneStoreProductDetails {
    private final String productId;
    /**
     * The price is kept as the store's text and is not parsed into a number.
     */
    private final String price;

    public OneStoreProductDetails(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }
}
