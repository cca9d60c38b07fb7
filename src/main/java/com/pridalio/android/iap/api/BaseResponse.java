package com.pridalio.android.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server reply: its header, and the whole JSON for the payload under "result".
 */
class BaseResponse extends ResponseHeader {
    private final JSONObject jsonObject;

    BaseResponse(String json) throws JSONException {
        super(json);
        // Keeps the whole parsed object so subclasses can read the payload under result. Malformed
        // text throws JSONException.
        jsonObject = new JSONObject(json);
    }

    JSONObject getJsonObject() {
        return jsonObject;
    }

    boolean isError() {
        return !isSuccessful();
    }
}
