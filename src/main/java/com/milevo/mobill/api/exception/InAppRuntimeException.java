/*
 * Unchecked exception carrying an optional InAppExceptionType; each constructor logs the final
 * message through DebugLog at error level as soon as the object is built.
 */
package com.milevo.mobill.api.exception;

import com.milevo.mobill.util.DebugLog;

import org.json.JSONObject;

public final class InAppRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    InAppExceptionType exceptionType = null;

    public InAppRuntimeException(InAppExceptionType type, String message) {
        super(message);
        exceptionType = type;

        DebugLog.e(this, "%s", getMessage());
    }

    /**
     * Wraps another exception as the cause, so exceptionType stays null here.
     */
    public InAppRuntimeException(final Exception message) {
        super(message);

        DebugLog.e(this, "%s", getMessage());
    }

    public InAppRuntimeException(String message) {
        this(null, message);
    }

    public InAppRuntimeException(InAppExceptionType type) {
        this(type, type.getMessage());
    }

    /**
     * The message is the JSON object's text form.
     */
    public InAppRuntimeException(InAppExceptionType type, JSONObject json) {
        this(type, json.toString());
    }
}
