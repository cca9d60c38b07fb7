package com.pridalio.android.iap.http;

import java.net.URL;
import java.util.Map;

/**
 * One HTTP request: method, URL, headers (may be null), body (may be null) and timeouts in ms.
 */
public interface HttpRequest {
    String getMethod();

    URL getUrl();

    Map<String, String> getHeaders();

    String getBody();

    /**
     * Timeouts go straight to HttpURLConnection, where 0 means waiting without limit.
     */
    int getConnectTimeout();

    int getReadTimeout();
}
