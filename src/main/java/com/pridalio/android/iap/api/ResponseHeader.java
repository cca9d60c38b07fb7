/*
 * Parses a reply body and reads the result fields from its header object, keeping the full JSON
 * for toString.
 */
package com.pridalio.android.iap.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseHeader {

    @NonNull
    private final JSONObject json;
    private final int resultCode;
    @Nullable
    private final String resultMessage;
    private final boolean successful;

    /**
     * Needs a header object with an int resultCode and a boolean isSuccessful, or it throws
     * JSONException, which executeRequest reports as code 9; for
     * {"header":{"resultCode":0,"isSuccessful":true}} the code is 0 and successful is true.
     */
    ResponseHeader(@NonNull String json) throws JSONException {
        this.json = new JSONObject(json);

        JSONObject header = this.json.getJSONObject("header");
        resultCode = header.getInt("resultCode");
        resultMessage = header.optString("resultMessage");
        successful = header.getBoolean("isSuccessful");
    }

    public int getResultCode() {
        return resultCode;
    }

    @Nullable
    public String getResultMessage() {
        return resultMessage;
    }

    public boolean isSuccessful() {
        return successful;
    }

    @Override
    public String toString() {
        try {
            return json.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return json.toString();
        }
    }
}
