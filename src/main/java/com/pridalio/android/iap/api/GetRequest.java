/*
 * Supplies the fixed parts of a GET request with no body, leaving only getUrl for subclasses: it
 * sends no headers and uses 5000 for both timeouts.
 */
package com.pridalio.android.iap.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.iap.http.HttpRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract class GetRequest implements HttpRequest {

    private static final int CONNECT_TIMEOUT = 5000;

    private static final int READ_TIMEOUT = 5000;

    @NonNull
    @Override
    public String getMethod() {
        return "GET";
    }

    @Nullable
    @Override
    public Map<String, String> getHeaders() {
        return null;
    }

    @Nullable
    @Override
    public String getBody() {
        return null;
    }

    @Override
    public int getConnectTimeout() {
        return CONNECT_TIMEOUT;
    }

    @Override
    public int getReadTimeout() {
        return READ_TIMEOUT;
    }

    /**
     * Calls the subclass's getUrl, so the log shows only the URL; on a JSON error it falls back to
     * the default Object string.
     */
    @Override
    public String toString() {
        try {
            return new JSONObject()
                    .putOpt("url", getUrl())
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }
}
