/*
 * Carries a failed server call's code and message as a BillingResult built once in the
 * constructor, so callers read that result rather than the exception's fields.
 */
package com.pridalio.android.iap.api;

/**
 * A failed IAP server call, carrying its result.
 */
public class BillingException extends Exception {
    private static final long serialVersionUID = 1L;

    private final BillingResult billingResult;

    public BillingException(int code, String message) {
        this(code, message, null);
    }

    public BillingException(int code, String message, Throwable cause) {
        super(message, cause);
        billingResult = new BillingResult(code, message);
    }

    public BillingResult getBillingResult() {
        return billingResult;
    }
}
