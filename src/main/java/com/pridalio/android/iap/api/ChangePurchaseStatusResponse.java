/*
 * Holds the status-change reply; executeRequest invokes its String constructor reflectively.
 */
package com.pridalio.android.iap.api;

import android.support.annotation.NonNull;

import org.json.JSONException;

public class ChangePurchaseStatusResponse extends BaseResponse {

    ChangePurchaseStatusResponse(@NonNull String json) throws JSONException {
        super(json);
    }
}
