/*
 * Reads a reservation reply's "result" object into a ReservationInfo. A missing or non-object
 * "result" throws JSONException.
 */
package com.pridalio.android.iap.api;

import org.json.JSONException;

class ReservePurchaseResponse extends BaseResponse {

    ReservePurchaseResponse(String json) throws JSONException {
        super(json);
    }

    ReservationInfo parseResult() throws JSONException {
        return new ReservationInfo(getJsonObject().getJSONObject("result"));
    }
}
