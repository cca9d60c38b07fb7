package com.pridalio.android.iap;

import com.pridalio.android.iap.api.BillingResult;

/**
 * The result of a purchase flow: code 0 is success.
 */
public class FlowResult extends BillingResult {

    public FlowResult(int code, String message) {
        super(code, message);
    }
}
