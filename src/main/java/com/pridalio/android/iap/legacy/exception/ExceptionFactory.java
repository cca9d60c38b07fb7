/*
 * Turns an exception type or a flow result into an InAppPurchaseException carrying the same code
 * and message. The private constructor leaves only the two static methods.
 */
package com.pridalio.android.iap.legacy.exception;

import com.milevo.mobill.api.exception.InAppExceptionType;
import com.pridalio.android.iap.FlowResult;
import com.pridalio.android.iap.exception.InAppPurchaseException;

public class ExceptionFactory {
    private ExceptionFactory() {
    }

    public static InAppPurchaseException fromType(InAppExceptionType type) {
        return new InAppPurchaseException(type.getErrorCode(), type.getMessage());
    }

    public static InAppPurchaseException fromResult(FlowResult result) {
        return new InAppPurchaseException(result.getCode(), result.getMessage());
    }
}
