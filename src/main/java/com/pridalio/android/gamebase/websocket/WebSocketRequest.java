/*
 * Holds one API call to be sent over the web socket: fixed product, API, version and app ids,
 * optional parameter, header and payload maps, a random transaction id that WebSocketClient uses
 * to match the reply, and a retry counter.
 */
package com.pridalio.android.gamebase.websocket;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WebSocketRequest {

    private final String mProductId;
    private final String mApiId;
    private final String mApiVersion;
    private final String mAppId;
    /**
     * Each map is created on its first put, so its getter returns null until then, a case
     * WebSocketClient handles for headers.
     */
    private Map<String, Object> mParameters;
    private Map<String, Object> mHeaders;
    private Map<String, Object> mPayload;

    /**
     * A new random UUID is made for each instance and never reassigned, so each request carries
     * its own id for the life of the object.
     */
    private String mTransactionId = UUID.randomUUID().toString();

    private int mRetryCount;

    public WebSocketRequest(@NonNull String productId, @NonNull String apiId, @NonNull String apiVersion,
                            @NonNull String appId, int retryCount) {
        this.mProductId = productId;
        this.mApiId = apiId;
        this.mApiVersion = apiVersion;
        this.mAppId = appId;
        this.mRetryCount = retryCount;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getApiId() {
        return mApiId;
    }

    public String getApiVersion() {
        return mApiVersion;
    }

    public String getAppId() {
        return mAppId;
    }


    public Map<String, Object> getParameters() {
        return mParameters;
    }

    public void putParameter(@NonNull String key, @NonNull Object value) {
        if (mParameters == null) {
            mParameters = new HashMap<>();
        }
        mParameters.put(key, value);
    }


    public Map<String, Object> getHeaders() {
        return mHeaders;
    }

    public void putHeader(@NonNull String key, @NonNull Object value) {
        if (mHeaders == null) {
            mHeaders = new HashMap<>();
        }
        mHeaders.put(key, value);
    }


    public Map<String, Object> getPayload() {
        return mPayload;
    }

    public void putPayload(@NonNull String key, @NonNull Object value) {
        if (mPayload == null) {
            mPayload = new HashMap<>();
        }
        mPayload.put(key, value);
    }


    public String getTransactionId() {
        return mTransactionId;
    }


    /**
     * The count stops at zero: starting from 2, two calls give 1 and then 0, after which
     * isNeedRetry is false and further calls leave it at 0. A negative starting value is left
     * unchanged and also gives no retry.
     */
    public void decreaseRetryCount() {
        if (mRetryCount > 0) {
            mRetryCount--;
        }
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public boolean isNeedRetry() {
        return mRetryCount > 0;
    }
}
