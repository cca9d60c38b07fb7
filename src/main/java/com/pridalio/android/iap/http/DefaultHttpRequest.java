/*
 * A mutable HttpRequest filled in through its Builder, which writes into one instance and returns
 * that same instance from build. Nothing is defaulted: method, URL and body start null, timeouts
 * start at 0 and headers start empty. HttpClient passes these to HttpURLConnection as they stand,
 * and there a timeout of 0 means no limit.
 */
package com.pridalio.android.iap.http;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DefaultHttpRequest implements HttpRequest {
    private String method;
    private URL url;
    /**
     * getHeaders returns this map live, so changes made through it alter this request.
     */
    private final Map<String, String> headers = new HashMap<>();
    private String body;
    private int connectTimeout;
    private int readTimeout;

    private DefaultHttpRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public URL getUrl() {
        return url;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public int getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    public int getReadTimeout() {
        return readTimeout;
    }

    public static class Builder {
        private final DefaultHttpRequest request = new DefaultHttpRequest();

        public Builder setUrl(URL url) {
            request.url = url;
            return this;
        }

        public Builder setMethod(String method) {
            request.method = method;
            return this;
        }

        public Builder addHeader(String name, String value) {
            // A later header with the same name replaces the earlier value.
            request.headers.put(name, value);
            return this;
        }

        public Builder setConnectTimeout(int timeout) {
            request.connectTimeout = timeout;
            return this;
        }

        public Builder setReadTimeout(int timeout) {
            request.readTimeout = timeout;
            return this;
        }

        public Builder setBody(String body) {
            request.body = body;
            return this;
        }

        public HttpRequest build() {
            // The instance is not copied, so setters used after build keep changing the request
            // already returned.
            return request;
        }
    }
}
