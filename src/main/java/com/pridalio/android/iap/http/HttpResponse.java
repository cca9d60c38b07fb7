package com.pridalio.android.iap.http;

public interface HttpResponse {
    /**
     * True for a 2xx status.
     */
    boolean isSuccess();

    /**
     * The raw HTTP status, e.g. 404, even when isSuccess is false.
     */
    int getCode();

    String getMessage();

    String getBody();
}
