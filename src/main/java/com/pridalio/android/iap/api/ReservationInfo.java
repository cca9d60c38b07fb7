package com.pridalio.android.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reserved payment: its sequence, the item sequence and the access token that the status change
 * needs.
 */
public class ReservationInfo {
    private final String paymentSeq;
    private final String itemSeq;
    private final String accessToken;

    /**
     * All three keys are required. A missing one throws JSONException, so a partial reservation is
     * never built.
     */
    ReservationInfo(JSONObject json) throws JSONException {
        paymentSeq = json.getString("paymentSeq");
        itemSeq = json.getString("itemSeq");
        accessToken = json.getString("accessToken");
    }

    public String getPaymentSeq() {
        return paymentSeq;
    }

    public String getItemSeq() {
        return itemSeq;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
