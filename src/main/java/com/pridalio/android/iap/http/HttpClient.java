/*
 * Sends an HttpRequest over HttpURLConnection and returns every status, 4xx and 5xx included, as
 * an HttpResponse with the body as text. Only a failed exchange raises IOException. The typed
 * overload casts that response.
 */
package com.pridalio.android.iap.http;

import com.milevo.mobill.util.CodecUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends a request over HttpURLConnection; any status is a response, only a failed exchange is an
 * IOException.
 */
public class HttpClient {
    private HttpClient() {
    }

    public static HttpResponse execute(HttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) request.getUrl().openConnection();
        try {
            // Method, timeouts and headers must be set before the output stream or response code
            // is requested, since either call connects and the connection then refuses such
            // changes.
            connection.setRequestMethod(request.getMethod());
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.getBody() != null) {
                // Output must be enabled before getOutputStream. A null body sends nothing.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.getBody().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Statuses of 400 and above read the error stream, since getInputStream throws for
            // them. Codes below 400, 3xx included, read the normal stream.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new DefaultHttpResponse(code, connection.getResponseMessage(), CodecUtils.readStreamToString(in));
        } finally {
            // Runs on success and on exception, so the connection is released either way.
            connection.disconnect();
        }
    }

    public static <T> T execute(HttpRequest request, Class<T> type) throws IOException {
        // type.cast throws ClassCastException when the response is not a T.
        return type.cast(execute(request));
    }
}
