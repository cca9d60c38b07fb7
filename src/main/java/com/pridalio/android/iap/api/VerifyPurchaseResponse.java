/*
 * Turns the result object of the verification reply into a PurchaseInfo.
 */
package com.pridalio.android.iap.api;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

class VerifyPurchaseResponse extends BaseResponse {

    VerifyPurchaseResponse(@NonNull String json) throws JSONException {
        super(json);
    }

    /**
     * A missing result object or a missing required purchase field throws JSONException, which
     * verifyPurchase maps to code 8.
     */
    @NonNull
    PurchaseInfo parseResult() throws JSONException {
        JSONObject result = getJsonObject().getJSONObject("result");
        return new PurchaseInfo(result);
    }
}
