package com.milevo.common;

/**
 * Outcome of a billing library call: success flag, result code and message, and the code the
 * upstream store or payment service gave, if any.
 */
public interface INEResult {
    boolean isSuccess();

    int getResultCode();

    String getResultString();

    /**
     * Zero when no upstream code was recorded, the default of InAppResult's field.
     */
    int getSourceErrorCode();
}
