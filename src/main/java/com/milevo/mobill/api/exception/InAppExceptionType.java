package com.milevo.mobill.api.exception;

import android.text.TextUtils;

/**
 * Error types reported by the billing layer, each pairing a numeric code with a fixed message.
 * Codes are not contiguous: 113, 114 and 116 are skipped, and the OneStore cases start at 201.
 */
public enum InAppExceptionType {
    /**
     * Http protocol could not response.
     */
    NETWORK_TIMEOUT(100, "Http protocol could not response"),

    /**
     * Authentication is invalid.
     */
    AUTHORIZATION_ERROR(101, "Authentication is invalid, Please register userId"),

    /**
     * Unsupported device.
     */
    UNSUPPORTED_DEVICE(102, "Unsupported device"),

    /**
     * Unsupported market app.
     */
    UNSUPPORTED_MARKET(103, "Unsupported market"),

    /**
     * User canceled
     */
    USER_CANCEL(104, "User canceled"),

    /**
     * Mobill initialization error.
     */
    MOBILL_INITIALIZED_ERROR(105, "Confirm Mobill configurations"),

    /**
     * Response is invalid.
     */
    MOBILL_SERVER_UNKNOWN_ERROR(106, "Mobill server HTTP response is not 20x"),

    /**
     * Used when the Mobill server answered but reported a failure. The message asks the caller to
     * read the server's message for the cause.
     */
    MOBILL_RESPONSE_ON_FAILED(107, "Mobill server response on exception. confirm message"),

    /**
     * In-app library initialization failure.
     */
    INAPP_INITIALIZED_ERROR(108, "In-app library could not be initialized"),

    /**
     * In-app payment failure.
     */
    INAPP_PURCHASE_ERROR(109, "In-app purchase flow is on failed"),

    /**
     * In-app purchase signature verification failure.
     */
    INAPP_VERIFY_SIGNATURE_ERROR(110, "In-app purchase signature verification flow in on failed"),

    /**
     * In-app consumption failure.
     */
    INAPP_CONSUME_ERROR(111, "In-app consumption flow is on failed"),

    /**
     * In-app consumed purchase verification failure.
     */
    INAPP_VERIFY_CONSUME_ERROR(112, "In-app consumed purchase verification flow in on failed"),

    /**
     * Cash Insufficient.
     */
    INAPP_ONGATE_CASH_INSUFFICIENT_ERROR(115, "In-app ONGATE Cash was insufficient"),

    /**
     * Purchase process underway.
     */
    INAPP_IN_PROGRESS_ERROR(117, "It is already in progress. Please try again later."),

    /**
     * Forced finished.
     */
    FORCED_TERMINATION_ERROR(118, "Activity has been forcibly terminated."),

    /**
     * Already purchased item at other account
     */
    INAPP_PURCHASE_ERROR_ALREADY_PURCHASED_AT_OTHER_ACCOUNT(119,
            "Already purchased at other account."),

    /**
     * Developer error
     */
    INAPP_DEVELOPER_ERROR(120, "Developer error."),

    /**
     * One store app needs to be installed or updated.
     */
    INAPP_ONESTORE_NEED_UPDATE(201, "OneStore service app needs to be installed or updated."),

    /**
     * One Store login is required to purchase.
     */
    INAPP_ONESTORE_NEED_LOGIN(202, "OneStore login is required to purchase.");


    private int errorCode;
    private String message;

    /**
     * Codes and messages are fixed per constant and have no setters, so each constant always
     * reports the same pair.
     */
    InAppExceptionType(int code, String message) {
        errorCode = code;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Appends the market id in parentheses when one is given, e.g. "Unsupported market (X)". Null
     * or empty ids return the plain message.
     */
    public String getMessageWithMarketId(String marketId) {
        if (TextUtils.isEmpty(marketId))
            return getMessage();

        return getMessage() + " (" + marketId + ")";
    }

}
