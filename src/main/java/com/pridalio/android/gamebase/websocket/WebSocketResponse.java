/*
 * Parses one JSON text from the server into an immutable response whose fields are all set in the
 * constructor and then only read through getters. The header must supply the success flag, result
 * code and message. The trace error, transaction id, server-push block and the body's result,
 * popup and transfer entries are optional, and fall back to null or false when they are absent or
 * unreadable. The raw text is kept for getResponseData and toString, so logging an instance prints
 * exactly what was received.
 */
package com.pridalio.android.gamebase.websocket;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 웹소켓 응답을 다루는 Class. 넘어오는 value들은 null될 수 없으므로 null check는 하지 않는다.
 */
public class WebSocketResponse {

    private final String TAG = WebSocketResponse.class.getSimpleName();

    public static final String HEADER_KEY = "header";
    public static final String IS_SUCCESSFUL_KEY = "isSuccessful";
    public static final String RESULT_CODE_KEY = "resultCode";
    public static final String RESULT_MESSAGE_KEY = "resultMessage";
    public static final String TRACE_ERROR_KEY = "traceError";

    public static final String TRANSACTION_ID_KEY = "transactionId";

    public static final String SERVERPUSH_KEY = "serverPush";
    public static final String SERVERPUSH_TYPE_KEY = "type";
    public static final String SERVERPUSH_VERSION_KEY = "version";
    public static final String SERVERPUSH_STAMP_KEY = "stamp";
    public static final String SERVERPUSH_DISCONNECT_KEY = "disconnect";
    public static final String SERVERPUSH_STOP_HEARTBEAT_KEY = "stopHeartbeat";
    public static final String SERVERPUSH_POPUP_KEY = "popup";
    public static final String SERVERPUSH_LOGOUT_KEY = "logout";

    public static final String RESULT_KEY = "result";
    /**
     * This key has the same text as SERVERPUSH_POPUP_KEY but is read at a different level: here it
     * is a top-level body object, while the other is a boolean inside header.serverPush.
     */
    public static final String POPUP_KEY = "popup";
    public static final String TRANSFER_KEY = "transfer";

    /**
     * These are the key names expected inside the traceError map; nothing in this class reads
     * them, so they only serve callers looking up values in getTraceError.
     */
    public static final String TRACE_ERROR_PRODUCT_ID_KEY = "productId";
    public static final String TRACE_ERROR_RESULT_MESSAGE_KEY = "resultMessage";
    public static final String TRACE_ERROR_RESULT_CODE_KEY = "resultCode";
    public static final String TRACE_ERROR_THROW_POINT_KEY = "throwPoint";

    private final String mResponseData;

    /** Header **/
    private final boolean mIsSuccess;
    private final int mResultCode;
    private final String mResultMessage;
    private final Map<String, Object> mTraceError;

    private final String mTransactionId;

    /** ServerPush **/
    private final boolean mIsServerPush;
    private final String mServerPushType;
    private final String mServerPushVersion;
    private final String mServerPushStamp;
    private final boolean mServerPushDisconnect;
    private final boolean mServerPushStopHeartbeat;
    private final boolean mServerPushPopup;
    private final boolean mServerPushLogout;

    /** Body **/
    private final String mResult;
    private final Map<String, Object> mPopup;
    private final Map<String, Object> mTransfer;

    /**
     * @param responseData json structure from server
     * @throws JSONException when json parsing is failed.
     */
    public WebSocketResponse(@NonNull String responseData) throws JSONException {
        // 기본값들은 java native 타입들로 구성하며 따로 null체크는 수행하지 않음.
        JSONObject responseJsonObject = new JSONObject(responseData);
        JSONObject headerJsonObject = responseJsonObject.getJSONObject(HEADER_KEY);

        // These three header reads have no try-catch. A missing header object, or a missing or
        // mistyped success, code or message key, throws JSONException out of the constructor, so
        // any instance that exists has all three set.
        this.mIsSuccess = headerJsonObject.getBoolean(IS_SUCCESSFUL_KEY);
        this.mResultCode = headerJsonObject.getInt(RESULT_CODE_KEY);
        this.mResultMessage = headerJsonObject.getString(RESULT_MESSAGE_KEY);

        Map<String, Object> traceError;
        try {
            // Any exception is caught here, not only JSONException, so both an absent traceError
            // key and a failure inside JsonUtil.toMap leave mTraceError null instead of failing
            // the whole response.
            traceError = JsonUtil.toMap(headerJsonObject.getJSONObject(TRACE_ERROR_KEY));
        } catch (Exception e) {
            traceError = null;
        }
        this.mTraceError = traceError;

        // This is assigned only after the mandatory header reads have succeeded; the same string
        // is returned unchanged by getResponseData and toString.
        this.mResponseData = responseData;

        // 없는 경우가 결합되 에러를 출력하지 않도록 try-catch 사용 필요.
        String transactionId;
        try {
            // Only JSONException is caught, which getString throws when the key is absent; the
            // response is still built with a null transaction id, so getTransactionId can return
            // null.
            transactionId = headerJsonObject.getString(TRANSACTION_ID_KEY);
        } catch (JSONException ignored) {
            Logger.d(TAG, "Websocket response does not have transactionId field. Set null to that.");
            transactionId = null;
        }
        this.mTransactionId = transactionId;

        // ServerPush 정보를 필드로 가지고 있는 경우도 존재하고 아닌 경우도 존재 하는 경우 에러가 발생하지 않도로고 try-catch사용 필요.
        boolean isServerPush;
        String serverPushType;
        String serverPushVersion;
        String serverPushStamp;
        boolean serverPushDisconnect;
        boolean serverPushStopHeartbeat;
        boolean serverPushPopup;
        boolean serverPushLogout;

        try {
            // All seven server-push values are read inside one try. If the serverPush object
            // exists but any single key is missing or has the wrong type, every value falls back
            // to the defaults below, including values already read. For example, a block with
            // type, version and stamp but no logout yields isServerPush false and a null type.
            JSONObject serverPushJsonObject = headerJsonObject.getJSONObject(SERVERPUSH_KEY);
            serverPushType = serverPushJsonObject.getString(SERVERPUSH_TYPE_KEY);
            serverPushVersion = serverPushJsonObject.getString(SERVERPUSH_VERSION_KEY);
            serverPushStamp = serverPushJsonObject.getString(SERVERPUSH_STAMP_KEY);
            serverPushDisconnect = serverPushJsonObject.getBoolean(SERVERPUSH_DISCONNECT_KEY);
            serverPushStopHeartbeat = serverPushJsonObject.getBoolean(SERVERPUSH_STOP_HEARTBEAT_KEY);
            serverPushPopup = serverPushJsonObject.getBoolean(SERVERPUSH_POPUP_KEY);
            serverPushLogout = serverPushJsonObject.getBoolean(SERVERPUSH_LOGOUT_KEY);
            // This is set last, so it becomes true only when every one of the seven reads above
            // has succeeded.
            isServerPush = true;
        } catch (JSONException ignored) {
            Logger.d(TAG, "Websocket response does not have serverPush fields. Set default values to them.");

            // Java 의 null pointer에러 제거를 위해 명시적으로 초기화 한다.
            serverPushType = null;
            serverPushVersion = null;
            serverPushStamp = null;
            serverPushDisconnect = false;
            serverPushStopHeartbeat = false;
            serverPushPopup = false;
            serverPushLogout = false;
            // With isServerPush false, the other push getters hold only these defaults: null
            // strings and false flags.
            isServerPush = false;
        }
        this.mServerPushType = serverPushType;
        this.mServerPushVersion = serverPushVersion;
        this.mServerPushStamp = serverPushStamp;
        this.mServerPushDisconnect = serverPushDisconnect;
        this.mServerPushStopHeartbeat = serverPushStopHeartbeat;
        this.mServerPushPopup = serverPushPopup;
        this.mServerPushLogout = serverPushLogout;
        this.mIsServerPush = isServerPush;

        // Body
        // 이하 필드는 꼭 있다는 보장이 없기 때문에 try-catch사용이 필요함.
        String result;
        try {
            // This is read from the top-level object, not the header. Android's getString coerces
            // non-string values, so a number or nested object under result comes back as its text;
            // only an absent key or another exception yields null.
            result = responseJsonObject.getString(RESULT_KEY);
        } catch (Exception e) {
            result = null;
        }
        this.mResult = result;

        Map<String, Object> popup;
        try {
            // popup and transfer are optional top-level objects turned into maps; a missing key, a
            // non-object value or a conversion failure each leaves the field null.
            popup = JsonUtil.toMap(responseJsonObject.getJSONObject(POPUP_KEY));
        } catch (Exception e) {
            popup = null;
        }
        this.mPopup = popup;

        Map<String, Object> transfer;
        try {
            transfer = JsonUtil.toMap(responseJsonObject.getJSONObject(TRANSFER_KEY));
        } catch (Exception e) {
            transfer = null;
        }
        this.mTransfer = transfer;
    }

    public String getResponseData() { return mResponseData; }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public String getResultMessage() {
        return mResultMessage;
    }

    public Map<String, Object> getTraceError() {
        return mTraceError;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public boolean isServerPush() { return mIsServerPush; }

    public String getServerPushType() {
        return mServerPushType;
    }

    public String getServerPushVersion() {
        return mServerPushVersion;
    }

    public String getServerPushStamp() { return mServerPushStamp; }

    public boolean isServerPushDisconnect() {
        return mServerPushDisconnect;
    }

    public boolean isServerPushStopHeartbeat() {
        return mServerPushStopHeartbeat;
    }

    public boolean isServerPushPopup() {
        return mServerPushPopup;
    }

    public boolean isServerPushLogout() {
        return mServerPushLogout;
    }

    public String getResult() {
        return mResult;
    }

    public Map<String, Object> getPopup() {
        return mPopup;
    }

    public Map<String, Object> getTransfer() {
        return mTransfer;
    }

    @Override
    public String toString() {
        return mResponseData;
    }
}
