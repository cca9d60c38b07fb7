/*
 * Serves as both builder and result: chained setters fill the fields and build hands back the same
 * object. The purchase therefore stays mutable after building.
 */
package com.pridalio.android.iap;

/**
 * A finished (or reprocessed) purchase as the flows report it; any field may be null.
 */
public class PurchaseBuilder {
    private String paymentSeq;
    private String itemSeq;
    /**
     * Stored as productId but read back through getMarketItemId.
     */
    private String productId;
    /**
     * Kept as text exactly as set; nothing here parses or checks the price.
     */
    private String price;
    private String currency;
    private String purchaseToken;

    public static PurchaseBuilder builder() {
        return new PurchaseBuilder();
    }

    public PurchaseBuilder setPaymentSeq(String paymentSeq) {
        this.paymentSeq = paymentSeq;
        return this;
    }

    public PurchaseBuilder setItemSeq(String itemSeq) {
        this.itemSeq = itemSeq;
        return this;
    }

    public PurchaseBuilder setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public PurchaseBuilder setPrice(String price) {
        this.price = price;
        return this;
    }

    public PurchaseBuilder setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public PurchaseBuilder setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    /**
     * Returns this rather than a copy, so setters called after build still change the object
     * already handed out.
     */
    public PurchaseBuilder build() {
        return this;
    }

    public String getPaymentSeq() {
        return paymentSeq;
    }

    public String getItemSeq() {
        return itemSeq;
    }

    public String getMarketItemId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
