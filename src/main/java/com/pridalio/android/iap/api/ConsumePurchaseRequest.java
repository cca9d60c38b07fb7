/*
 * Describes the POST that consumes a verified purchase, implementing HttpRequest directly rather
 * than through PostRequest. The constructor fixes both the URL and the JSON body, so each getter
 * returns the same values on every call, except getHeaders, which builds a fresh map each time.
 */
package com.pridalio.android.iap.api;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.iap.http.HttpRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ConsumePurchaseRequest implements HttpRequest {

    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 5000;

    @NonNull
    private final URL url;
    @NonNull
    private final String body;

    ConsumePurchaseRequest(@NonNull PurchaseInfo purchase, @NonNull Environment2 environment) throws MalformedURLException, JSONException {
        // Uri.appendPath encodes each segment, so a slash inside a sequence value stays within its
        // segment; for paymentSeq P1 and itemSeq I9 the path ends in inapp/v3/consume/P1/items/I9.
        Uri uri = Uri.parse(environment.getBaseUrl()).buildUpon()
                .appendPath("inapp")
                .appendPath("v3")
                .appendPath("consume")
                .appendPath(purchase.getPaymentSeq())
                .appendPath("items")
                .appendPath(purchase.getItemSeq())
                .build();
        url = new URL(uri.toString());
        body = buildBody(purchase);
    }

    private String buildBody(@NonNull PurchaseInfo purchase) throws JSONException {
        JSONObject body = new JSONObject();
        // Only the purchase token goes in the body, because the two sequence values already travel
        // in the URL.
        body.putOpt("purchaseToken", purchase.getPurchaseToken());

        return body.toString();
    }

    @NonNull
    @Override
    public String getMethod() {
        return "POST";
    }

    @NonNull
    @Override
    public URL getUrl() {
        return url;
    }

    @Nullable
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        return headers;
    }

    @Nullable
    @Override
    public String getBody() {
        return body;
    }

    @Override
    public int getConnectTimeout() {
        return CONNECT_TIMEOUT;
    }

    @Override
    public int getReadTimeout() {
        return READ_TIMEOUT;
    }

    @Override
    public String toString() {
        // The stored body is parsed again so that it prints as nested, indented JSON; if that
        // fails, the default Object string is used.
        try {
            return new JSONObject()
                    .putOpt("url", url)
                    .putOpt("body", new JSONObject(body))
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }
}
