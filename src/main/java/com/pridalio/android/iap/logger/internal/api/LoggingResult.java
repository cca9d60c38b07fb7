/*
 * Read-only view of one entry in the collector's per-record result list, exposing its success
 * flag, code and message straight from the JSON object. Each accessor throws JSONException when
 * its key is absent or mistyped. The package-private constructor means only this package creates
 * instances.
 */
package com.pridalio.android.iap.logger.internal.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class LoggingResult {

    private static final String IS_SUCCESSFUL_KEY = "isSuccessful";
    private static final String RESULT_CODE_KEY = "resultCode";
    private static final String RESULT_MESSAGE_KEY = "resultMessage";

    private final JSONObject mJsonObject;

    LoggingResult(@NonNull JSONObject jsonObject) {
        mJsonObject = jsonObject;
    }

    public boolean isSuccessful() throws JSONException {
        return mJsonObject.getBoolean(IS_SUCCESSFUL_KEY);
    }

    public int getCode() throws JSONException {
        return mJsonObject.getInt(RESULT_CODE_KEY);
    }

    @Nullable
    public String getMessage() throws JSONException {
        return mJsonObject.getString(RESULT_MESSAGE_KEY);
    }
}
