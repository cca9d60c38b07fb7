/*
 * Wraps one store purchase. The raw purchase JSON and its signature are kept as given. The order,
 * purchase, product and payload fields are parsed from that JSON once, in the constructor.
 */
package com.pridalio.android.iap.onestore.billing.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ONE store purchase: the store's JSON purchase data and its signature.
 */
public class OneStorePurchase {
    private final String purchaseData;
    private final String signature;
    private final String orderId;
    private final String purchaseId;
    private final String productId;
    private final String developerPayload;

    public OneStorePurchase(String purchaseData, String signature) throws JSONException {
        this.purchaseData = purchaseData;
        this.signature = signature;
        // Text that is not a JSON object makes the constructor throw JSONException, so no
        // half-filled purchase is created.
        JSONObject json = new JSONObject(purchaseData);
        // optString gives an empty string for a missing key, so these getters return "" rather
        // than null.
        orderId = json.optString("orderId");
        purchaseId = json.optString("purchaseId");
        productId = json.optString("productId");
        developerPayload = json.optString("developerPayload");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * The payload given with the purchase request; empty when there was none.
     */
    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return purchaseData;
    }
}
