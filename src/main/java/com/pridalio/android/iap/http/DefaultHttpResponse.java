/*
 * Holds the status code, reason phrase and body text that HttpClient read. The constructor is
 * package-private, so only code in this package creates it.
 */
package com.pridalio.android.iap.http;

public class DefaultHttpResponse implements HttpResponse {
    private final int code;
    private final String message;
    private final String body;

    DefaultHttpResponse(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    @Override
    public boolean isSuccess() {
        // Any 2xx status counts as success: 204 does and 304 does not.
        return code >= 200 && code < 300;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getBody() {
        return body;
    }
}
