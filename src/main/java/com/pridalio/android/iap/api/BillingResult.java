/*
 * Holds a server call's code and message. Zero is the only success code and isFailure is its exact
 * negation, so code 3 gives isSuccess false and isFailure true.
 */
package com.pridalio.android.iap.api;

/**
 * The IAP server call's result: code 0 is success.
 */
public class BillingResult {
    private final int code;
    private final String message;

    public BillingResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
