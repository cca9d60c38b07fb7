package com.pridalio.android.iap.exception;

/**
 * A failed purchase SDK call, with the error code of InAppExceptionType or of the server.
 */
public class InAppPurchaseException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    /**
     * The code is kept apart from the message so callers can branch on it.
     */
    public InAppPurchaseException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
