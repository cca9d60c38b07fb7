/*
 * Lists the store billing service's answers, each with a numeric code from 0 to 5 and a message.
 * IapResults appends that code and message to a failed flow's message.
 */
package com.pridalio.android.iap.onestore.billing.model;

/**
 * The ONE store billing service's answer to a call.
 */
public enum BillingResult {
    RESULT_OK(0, "Success."),
    RESULT_USER_CANCELED(1, "The user canceled."),
    RESULT_SERVICE_UNAVAILABLE(2, "The ONE store service is unavailable."),
    RESULT_SECURITY_ERROR(3, "The ONE store service reported a security error."),
    RESULT_NEED_UPDATE(4, "The ONE store service needs to be installed or updated."),
    RESULT_NEED_LOGIN(5, "A ONE store login is needed.");

    private final int code;
    private final String message;

    BillingResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isFailure() {
        // Every constant other than RESULT_OK is a failure, including RESULT_USER_CANCELED.
        return this != RESULT_OK;
    }
}
