/*
 * Builds the URL for listing one user's purchases in an app once, in the constructor.
 */
package com.pridalio.android.iap.api;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * GET {baseUrl}/v1/apps/{appSeq}/users/{userId}/purchases
 */
class QueryPurchasesRequest extends GetRequest {
    private final URL url;

    QueryPurchasesRequest(String appSeq, String userId, Environment2 environment) throws MalformedURLException {
        // appSeq and userId each become one encoded path segment, so a slash inside either is
        // escaped rather than splitting the path.
        url = new URL(Uri.parse(environment.getBaseUrl()).buildUpon()
                .appendPath("v1").appendPath("apps").appendPath(appSeq)
                .appendPath("users").appendPath(userId).appendPath("purchases").build().toString());
    }

    @Override
    public URL getUrl() {
        return url;
    }
}
