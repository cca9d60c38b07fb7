/*
 * Parses the store's purchase JSON once, in the constructor. It keeps the raw string and the
 * signature as received, alongside the product id, purchase token and developer payload read from
 * that JSON. All fields are final, so a Purchase never changes after it is built.
 */
package com.milevo.mobill.api.google.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google Play purchase: the store's JSON purchase data and its signature.
 */
public final class Purchase {
    private final String itemType;
    /**
     * Kept exactly as received, since the signature covers this exact text and a re-serialized
     * copy would not match it.
     */
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String token;
    private final String developerPayload;

    /**
     * Throws JSONException when the data is not a JSON object. Absent fields become empty strings,
     * because optString returns "" by default.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        sku = json.optString("productId");
        // This token is what consumption sends; IabHelper.consume refuses an empty one.
        token = json.optString("purchaseToken");
        developerPayload = json.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + "):" + originalJson;
    }
}
