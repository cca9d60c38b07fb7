/*
 * Builds a reservation call's URL and JSON body once, in the constructor, from the app sequence,
 * the store code and a ReservationRequest.
 */
package com.pridalio.android.iap.api;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * POST {baseUrl}/v1/reserve/{storeCode} with the app, payment sequence (when reused), store
 * product id, user and country.
 */
class ReservePurchaseRequest extends PostRequest {
    private final URL url;
    private final String body;

    ReservePurchaseRequest(String appSeq, String storeCode, Environment2 environment, ReservationRequest request)
            throws MalformedURLException, JSONException {
        url = new URL(Uri.parse(environment.getBaseUrl()).buildUpon()
                .appendPath("v1").appendPath("reserve").appendPath(storeCode).build().toString());
        // putOpt skips null values, so an unset payment sequence or country code is left out of
        // the body rather than sent as null. The keys marketItemId and userKey carry the product
        // id and the user id.
        body = new JSONObject()
                .putOpt("appSeq", appSeq)
                .putOpt("paymentSeq", request.getPaymentSeq())
                .putOpt("marketItemId", request.getProductId())
                .putOpt("userKey", request.getUserId())
                .putOpt("countryCode", request.getCountryCode())
                .toString();
    }

    @Override
    public URL getUrl() {
        return url;
    }

    @Override
    public String getBody() {
        return body;
    }
}
