/*
 * Builds the POST request that reports a payment status change: the URL is the environment's base
 * URL plus v1/payment/change, and the JSON body is built once in the constructor. The HTTP method,
 * headers and timeouts come from PostRequest.
 */
package com.pridalio.android.iap.api;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class ChangePurchaseStatusRequest extends PostRequest {

    @NonNull
    private final URL url;
    @NonNull
    private final String body;

    ChangePurchaseStatusRequest(@NonNull Environment2 environment, @NonNull PaymentStatusChange paymentStatusChange) throws MalformedURLException, JSONException {
        Uri uri = Uri.parse(environment.getBaseUrl()).buildUpon()
                .appendPath("v1")
                .appendPath("payment")
                .appendPath("change")
                .build();
        url = new URL(uri.toString());
        body = buildBody(paymentStatusChange);
    }

    private String buildBody(@NonNull PaymentStatusChange paymentStatusChange) throws JSONException {
        // The status goes out under the key status, not purchaseStatus; putOpt would drop a null
        // value, but PaymentStatusChangeBuilder.build rejects null or empty fields beforehand.
        return new JSONObject()
                .putOpt("paymentSeq", paymentStatusChange.getPaymentSeq())
                .putOpt("status", paymentStatusChange.getPurchaseStatus())
                .putOpt("accessToken", paymentStatusChange.getAccessToken())
                .toString();
    }

    @NonNull
    @Override
    public URL getUrl() {
        return url;
    }

    @Nullable
    @Override
    public String getBody() {
        return body;
    }
}
