package com.milevo.mobill.api.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.net.JSONRequestRunner;
import com.milevo.mobill.net.OkHttpException;

/**
 * Reads the billing server's reply {code, message, result}: code 0 is success, any other code is
 * passed on as the result code (and as the source error code); the "result" element goes to the
 * callback either way.
 */
public class InAppResponseListener implements JSONRequestRunner.ResponseListener {
    private final InAppCallback<JsonElement> callback;

    public InAppResponseListener(InAppCallback<JsonElement> callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String body) {
        JsonObject json;
        try {
            // Any runtime error is caught, so a non-JSON body or a non-object root becomes
            // MOBILL_SERVER_UNKNOWN_ERROR.
            json = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            callback.onCallback(new InAppResult(InAppExceptionType.MOBILL_SERVER_UNKNOWN_ERROR.getErrorCode(), e.getMessage()), null);
            return;
        }
        // A reply with no code counts as failed.
        int code = json.has(AbstractInAppRequester.RESPONSE_CODE_KEY)
                ? json.get(AbstractInAppRequester.RESPONSE_CODE_KEY).getAsInt() : AbstractInAppRequester.DEFAULT_FAILED_CODE;
        JsonElement message = json.get(AbstractInAppRequester.RESPONSE_MESSAGE);
        InAppResult result = new InAppResult(code == AbstractInAppRequester.DEFAULT_SUCCESS_CODE, code,
                message == null || message.isJsonNull() ? null : message.getAsString());
        result.sourceErrorCode = code;
        // Data is null when the reply has no result key.
        callback.onCallback(result, json.get(AbstractInAppRequester.RESPONSE_RESULT_KEY));
    }

    @Override
    public void onFailure(OkHttpException e) {
        // Every transport failure is reported as NETWORK_TIMEOUT, whatever its cause.
        callback.onCallback(new InAppResult(InAppExceptionType.NETWORK_TIMEOUT.getErrorCode(), e.getMessage()), null);
    }
}
