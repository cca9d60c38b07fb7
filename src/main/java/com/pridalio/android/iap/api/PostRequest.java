/*
 * Fixes the POST parts that the server requests share: the method, a JSON content type, and 5000
 * ms connect and read timeouts. Each subclass supplies getUrl and getBody.
 */
package com.pridalio.android.iap.api;

import com.pridalio.android.iap.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for POST calls with a JSON body and 5-second connect and read timeouts.
 */
abstract class PostRequest implements HttpRequest {

    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 5000;

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public Map<String, String> getHeaders() {
        // Builds a fresh map on each call, so a caller that adds headers to it changes only that
        // one request.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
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
        return getUrl() + " " + getBody();
    }
}
