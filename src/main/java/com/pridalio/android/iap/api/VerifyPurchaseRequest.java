/*
 * Builds the POST that sends a store receipt for verification: the store code is the last path
 * segment after v1/verify, and the body is built once from a PurchaseVerification. The remaining
 * HttpRequest parts come from PostRequest.
 */
package com.pridalio.android.iap.api;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class VerifyPurchaseRequest extends PostRequest {

    @NonNull
    private final URL url;

    @NonNull
    private final String body;

    VerifyPurchaseRequest(@NonNull String storeCode, @NonNull Environment2 environment, @NonNull PurchaseVerification purchaseVerification) throws MalformedURLException, JSONException {
        // With storeCode S1, the URL is the base URL followed by v1/verify/S1.
        Uri uri = Uri.parse(environment.getBaseUrl()).buildUpon()
                .appendPath("v1")
                .appendPath("verify")
                .appendPath(storeCode)
                .build();

        this.url = new URL(uri.toString());
        this.body = buildBody(purchaseVerification);
    }

    @NonNull
    private static String buildBody(@NonNull PurchaseVerification purchaseVerification) throws JSONException {
        JSONObject body = new JSONObject();
        // This appSeq comes from the verification object, not from the client that sends the
        // request.
        body.putOpt("appSeq", purchaseVerification.getAppSeq());
        body.putOpt("paymentSeq", purchaseVerification.getPaymentSeq());
        body.putOpt("receipt", purchaseVerification.getReceipt());
        body.putOpt("signature", purchaseVerification.getSignature());
        body.putOpt("price", purchaseVerification.getPrice());
        body.putOpt("currency", purchaseVerification.getCurrency());
        // userChannel carries the fixed value GF on every request, and the caller's userId is sent
        // under the key userKey.
        body.putOpt("userChannel", "GF");
        body.putOpt("userKey", purchaseVerification.getUserId());

        return body.toString();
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
