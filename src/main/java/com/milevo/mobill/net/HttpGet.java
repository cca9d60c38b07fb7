/*
 * Sends one GET request and returns the response body as text. The parameters are URL-encoded into
 * the query string, and a failing status is turned into an IOException.
 */
package com.milevo.mobill.net;

import com.milevo.mobill.util.CodecUtils;
import com.milevo.mobill.util.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET request with the parameters in the query string; any status other than 200 or 201 becomes
 * an IOException.
 */
class HttpGet extends OKHttpTemplate {

    HttpGet(String url) {
        super(url);
    }

    @Override
    String getResponse() throws IOException {
        String query = CodecUtils.encodeURLParameters(this.parameters);
        HttpURLConnection connection = client.open(new URL(query.isEmpty() ? this.url : this.url + "?" + query));
        // This has to run before getResponseCode, because that call opens the connection and
        // output can no longer be set after that.
        connection.setDoOutput(false);
        InputStream is = null;
        try {
            connection.setRequestMethod(HttpMethod.GET.name());
            int responseCode = connection.getResponseCode();
            DebugLog.d("GET %s -> %d", connection.getURL(), responseCode);
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED) {
                // The message holds the status, the headers and the error body; a missing error
                // stream adds an empty body rather than failing.
                throw new IOException("HTTP Response - " + responseCode + " " + connection.getResponseMessage() + "\n[HEADERS]\n"
                        + this.getArrangedHeaders(connection.getHeaderFields()) + "[BODY]\n"
                        + CodecUtils.readStreamToString(connection.getErrorStream()));
            }
            is = connection.getInputStream();
            return CodecUtils.readStreamToString(is);
        } finally {
            // If the status check throws, the input stream is still null here, and closeQuietly
            // skips it.
            CodecUtils.closeQuietly(is);
        }
    }
}
