package com.milevo.mobill.api.core;

import com.milevo.common.INEResult;

/**
 * The billing library's result: a success flag, a code and a message, plus the code that the
 * server passed on from the upstream payment service.
 */
public class InAppResult implements INEResult {
    private final boolean success;
    private final int resultCode;
    private final String resultString;
    /**
     * Package-private and mutable, because InAppResponseListener sets it after construction; 0
     * otherwise.
     */
    int sourceErrorCode;

    public InAppResult(boolean success, int resultCode, String resultString) {
        this.success = success;
        this.resultCode = resultCode;
        this.resultString = resultString;
    }

    /**
     * A failure with the given code and message.
     */
    public InAppResult(int resultCode, String resultString) {
        // Success is always false here, even for code 0.
        this(false, resultCode, resultString);
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public int getResultCode() {
        return resultCode;
    }

    @Override
    public String getResultString() {
        return resultString;
    }

    @Override
    public int getSourceErrorCode() {
        return sourceErrorCode;
    }

    @Override
    public String toString() {
        return "InAppResult{success=" + success + ", code=" + resultCode + ", message=" + resultString + "}";
    }
}
