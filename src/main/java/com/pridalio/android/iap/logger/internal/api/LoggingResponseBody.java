/*
 * Wraps the collector's JSON reply and reads its fields on demand. The reply has a header with the
 * overall success flag, result code and message. It also has a body whose data object holds a
 * per-record result list. The header wrapper is built lazily on first access and then reused. Each
 * getter throws JSONException when the org.json lookup of its key fails.
 */
package com.pridalio.android.iap.logger.internal.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoggingResponseBody {

    private static final String HEADER_KEY = "header";
    private static final String IS_SUCCESSFUL_KEY = "isSuccessful";
    private static final String RESULT_CODE_KEY = "resultCode";
    private static final String RESULT_MESSAGE_KEY = "resultMessage";

    private static final String BODY_KEY = "body";
    private static final String DATA_KEY = "data";
    private static final String RESULT_LIST_KEY = "resultList";

    private final JSONObject mJsonObject;
    private Header mHeader;

    /**
     * Parses the whole string up front, so malformed JSON throws here before any getter runs.
     */
    public LoggingResponseBody(@NonNull String body) throws JSONException {
        mJsonObject = new JSONObject(body);
    }

    public boolean isSuccessful() throws JSONException {
        return getHeader().isSuccessful();
    }

    public int getCode() throws JSONException {
        return getHeader().getResultCode();
    }

    @Nullable
    public String getMessage() throws JSONException {
        return getHeader().getResultMessage();
    }

    @NonNull
    private Header getHeader() throws JSONException {
        // Caches the header so repeated isSuccessful, getCode and getMessage calls resolve the
        // header object once.
        if (mHeader == null) {
            mHeader = new Header(mJsonObject.getJSONObject(HEADER_KEY));
        }
        return mHeader;
    }

    @Nullable
    public List<LoggingResult> getResults() throws JSONException {
        JSONObject body = mJsonObject.getJSONObject(BODY_KEY);
        if (body == null) {
            return null;
        }

        JSONObject data = body.getJSONObject(DATA_KEY);
        if (data == null) {
            return null;
        }

        JSONArray results = data.getJSONArray(RESULT_LIST_KEY);
        if (results == null) {
            return null;
        }

        // With zero entries the list is never created and null is returned. LogTransfer therefore
        // treats an empty result list as "Result is empty."
        List<LoggingResult> loggingResults = null;
        int length = results.length();
        if (length > 0) {
            loggingResults = new ArrayList<>();
        }

        for (int i = 0; i < results.length(); i++) {
            loggingResults.add(new LoggingResult(results.getJSONObject(i)));
        }
        return loggingResults;
    }

    /**
     * Read-only view over the header object; each accessor reads straight from the JSON on every
     * call.
     */
    private static final class Header {

        private final JSONObject mJsonObject;

        private Header(@NonNull JSONObject jsonObject) {
            mJsonObject = jsonObject;
        }

        private boolean isSuccessful() throws JSONException {
            return mJsonObject.getBoolean(IS_SUCCESSFUL_KEY);
        }

        private int getResultCode() throws JSONException {
            return mJsonObject.getInt(RESULT_CODE_KEY);
        }

        @Nullable
        private String getResultMessage() throws JSONException {
            return mJsonObject.getString(RESULT_MESSAGE_KEY);
        }
    }
}
