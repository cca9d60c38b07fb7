package com.pridalio.android.iap.util;

import com.pridalio.android.iap.FlowResult;
import com.pridalio.android.iap.api.BillingResult;

/**
 * Makes the flows' results; a store or server result that caused a failure is added to its
 * message.
 */
public class IapResults {
    private IapResults() {
    }

    public static FlowResult newResult(int code, String message) {
        return new FlowResult(code, message);
    }

    public static FlowResult newResult(int code, String message,
                                       com.pridalio.android.iap.onestore.billing.model.BillingResult storeResult) {
        // For example, "Purchase failed" with RESULT_USER_CANCELED becomes "Purchase failed (1:
        // The user canceled.)". The flow code stays the caller's.
        return new FlowResult(code, message + " (" + storeResult.getCode() + ": " + storeResult.getMessage() + ")");
    }

    public static FlowResult newResult(int code, String message, BillingResult serverResult) {
        // Appends the server's code and message the same way, e.g. "Reserve failed (7: ...)".
        return new FlowResult(code, message + " (" + serverResult.getCode() + ": " + serverResult.getMessage() + ")");
    }
}
