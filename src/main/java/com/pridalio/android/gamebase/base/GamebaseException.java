/*
 * Carries a domain and a numeric code alongside the usual message and cause, plus an optional map
 * of extra values, and can render itself as JSON. When the cause is another GamebaseException, the
 * getDetail* methods and toJson read its domain and code. A chain built by
 * GamebaseError.newErrorByServerError therefore exposes both the client code and the raw server
 * code.
 */
package com.pridalio.android.gamebase.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GamebaseException extends RuntimeException {
    static final long serialVersionUID = 1L;

    protected final String mDomain;
    protected final int mCode;
    protected Map<String, Object> mExtras;

    /**
     * Runs message through String.format with args first, and only calls with extra arguments
     * reach here because three-argument calls bind to the next constructor. A null message, or a
     * specifier with no matching argument, makes String.format throw before the exception is
     * created.
     */
    public GamebaseException(String domain, int code, String message, Object... args) {
        this(domain, code, String.format(message, args));
    }

    public GamebaseException(String domain, int code, String message) {
        super(message);

        this.mDomain = domain;
        this.mCode = code;
    }

    public GamebaseException(String domain, int code, Throwable cause) {
        super(cause);

        this.mDomain = domain;
        this.mCode = code;
    }

    public GamebaseException(String domain, int code, String message, Throwable cause) {
        super(message, cause);

        this.mDomain = domain;
        this.mCode = code;
    }

    public String getDomain() {
        return mDomain;
    }

    public int getCode() {
        return mCode;
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    @Nullable
    public String getDetailDomain() {
        String detailDomain = null;

        Throwable cause = getCause();
        if (cause instanceof GamebaseException && !isCauseIsMe()) {
            detailDomain = ((GamebaseException)cause).getDomain();
        }

        return detailDomain;
    }

    /**
     * Returns 0 when the cause is absent or is not a GamebaseException; 0 is the same value as
     * GamebaseError.SUCCESS.
     */
    public int getDetailCode() {
        int detailCode = 0;

        Throwable cause = getCause();
        if (cause instanceof GamebaseException && !isCauseIsMe()) {
            detailCode = ((GamebaseException)cause).getCode();
        }

        return detailCode;
    }

    @Nullable
    public String getDetailMessage() {
        String detailMessage = null;

        Throwable cause = getCause();
        // Unlike the domain and code getters, any cause type counts here, so a plain IOException
        // cause still yields its message.
        if (cause != null) {
            detailMessage = cause.getMessage();
        }

        return detailMessage;
    }

    public void putExtra(String key, Object value) {
        if (mExtras == null) {
            mExtras = new HashMap<>();
        }
        mExtras.put(key, value);
    }

    /**
     * HashMap.putAll copies the entries, a key already present takes the new value, and a null map
     * throws.
     */
    public void putExtras(Map<String, Object> extras) {
        if (mExtras == null) {
            mExtras = new HashMap<>();
        }
        mExtras.putAll(extras);
    }

    public Object getExtra(String key) {
        return mExtras == null ? null : mExtras.get(key);
    }

    @NonNull
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("domain", getDomain());
            result.put("code", getCode());
            // Android's JSONObject.put drops the key when the value is null, so an exception with
            // no message has no "message" field.
            result.put("message", getMessage());

            if (mExtras != null) {
                // Extras are written after the three fixed fields, so an extra named "domain",
                // "code" or "message" replaces them in the output.
                for (String key : mExtras.keySet()) {
                    result.put(key, mExtras.get(key));
                }
            }

            Throwable cause = getCause();
            boolean isGamebaseException = cause instanceof GamebaseException;
            if (cause != null && !isCauseIsMe()) {
                if (isGamebaseException) {
                    // A GamebaseException cause nests recursively under "error"; any other cause
                    // contributes only its message under "cause".
                    JSONObject detailObject = ((GamebaseException)cause).toJson();
                    result.put("error", detailObject);
                } else {
                    result.put("cause", cause.getMessage());
                }
            }
        } catch (Exception e) {
            // A failure is logged, and the fields written so far are still returned, so the result
            // is never null.
            Logger.e("ContentValues", Log.getStackTraceString(e));
        }

        return result;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    public String toPrettyJsonString() {
        String prettyJsonStr = null;
        try {
            // Indents by two spaces; the method returns null if serialization throws.
            prettyJsonStr = toJson().toString(2);
        } catch (JSONException e) {
            Logger.e("ContentValues", Log.getStackTraceString(e));
        }

        return prettyJsonStr;
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    private boolean isCauseIsMe() {
        return getCause() == this;
    }
}
