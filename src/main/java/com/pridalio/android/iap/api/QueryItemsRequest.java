/*
 * Builds the URL for listing an app's items once, in the constructor.
 */
package com.pridalio.android.iap.api;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * GET {baseUrl}/v1/apps/{appSeq}/items?includeAll={includeAll}
 */
class QueryItemsRequest extends GetRequest {
    private final URL url;

    QueryItemsRequest(String appSeq, Environment2 environment, boolean includeAll) throws MalformedURLException {
        // appendPath encodes each segment, so an appSeq containing a slash stays a single segment.
        // A string that URL rejects makes the constructor throw MalformedURLException.
        url = new URL(Uri.parse(environment.getBaseUrl()).buildUpon()
                .appendPath("v1").appendPath("apps").appendPath(appSeq).appendPath("items")
                .appendQueryParameter("includeAll", String.valueOf(includeAll)).build().toString());
    }

    @Override
    public URL getUrl() {
        return url;
    }
}
