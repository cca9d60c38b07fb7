/*
 * Sends the two launching WebSocket requests through the GamebaseWebSocket singleton and turns
 * each reply into either a parsed value or a GamebaseException for the caller's callback. The full
 * request parses a LaunchingInfo and also pushes the device, console and display language codes
 * from the reply into the DisplayLanguage singleton. The status request parses the same reply
 * shape but hands back only its status. Both read the user ID and last notice check time from the
 * adapter, which may be unset.
 */
package com.pridalio.android.gamebase.launching;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.request.GetLaunchingRequest;
import com.pridalio.android.gamebase.launching.request.GetLaunchingStatusRequest;
import com.pridalio.android.gamebase.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 런칭 WebSocket 요청을 담당하는 Client 입니다.
 */
public final class LaunchingClient {

    /**
     * Keys used to walk the getLaunching reply: launching.app.language.deviceLanguage holds the
     * device language, and request.language holds the language sent with the request.
     */
    static final String JSON_APP_KEY = "app";
    static final String JSON_LAUNCHING_KEY = "launching";
    static final String JSON_REQUEST_KEY = "request";
    static final String JSON_LANGUAGE_KEY = "language";
    static final String JSON_DISPLAY_LANGUAGE_KEY = "displayLanguage";
    static final String JSON_DEVICE_LANGUAGE_KEY = "deviceLanguage";

    private static final String TAG = "LaunchingClient";
    /**
     * Error domain passed to newErrorByResponse, so server errors carry this class's canonical
     * name.
     */
    private static final String DOMAIN = LaunchingClient.class.getCanonicalName();

    /**
     * Optional source of the user ID and notice time; while it is null, requests go out with a
     * null user ID and a time of 0.
     */
    private LaunchingClientAdapter mAdapter;

    /**
     * Adapter 지정
     *
     * @param adapter Adapter
     */
    public void setAdapter(@NonNull LaunchingClientAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * 전체 런칭 정보를 요청합니다.
     *
     * @param callback 콜백
     */
    public void requestGetLaunching(@Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "requestGetLaunching()");

        // Runs when the socket request ends. A transport error arrives in error and is passed on
        // unchanged, while a failure the server reports is turned into an error here. Whenever
        // error ends up set, the caller's callback receives null data.
        WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response,
                                    @Nullable GamebaseException error) {

                LaunchingInfo launchingInfo = null;
                if (error == null) {
                    // With no transport error, a response is expected to be present.
                    Validate.notNull(response, "response");
                    if (response.isSuccess()) {
                        Logger.v(TAG, "Request getLaunching successful.");

                        launchingInfo = ValueObject.fromJson(response.getResponseData(), LaunchingInfo.class);
                        // Language parsing is kept apart from the LaunchingInfo parse. If a key is
                        // missing, the exception is only printed, so launchingInfo and error stay
                        // as they were and the callback still fires.
                        try {
                            JSONObject jsonResponse = new JSONObject(response.getResponseData());
                            JSONObject jsonLanguage = jsonResponse.getJSONObject(JSON_LAUNCHING_KEY).getJSONObject(JSON_APP_KEY).getJSONObject(JSON_LANGUAGE_KEY);
                            if (jsonLanguage != null) {
                                String deviceLanguage = jsonLanguage.getString(JSON_DEVICE_LANGUAGE_KEY);
                                Logger.d(TAG, "response Device Language Key: " + deviceLanguage);
                                DisplayLanguage.getInstance().setDeviceLanguageCode(deviceLanguage);
                            }
                            // The language sent with the request becomes both the console and the
                            // display language code.
                            JSONObject requestJson = jsonResponse.getJSONObject(JSON_REQUEST_KEY);
                            String displayLanguage = requestJson.getString(JSON_LANGUAGE_KEY);
                            DisplayLanguage.getInstance().setConsoleLanguageCode(displayLanguage);
                            DisplayLanguage.getInstance().setDisplayLanguageCode(displayLanguage);
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        } catch (NullPointerException nullpointerException) {
                            nullpointerException.printStackTrace();
                        }
                    } else {
                        Logger.v(TAG, "Request getLaunching failed (" + response.getResponseData() + ")");

                        // A reply that arrived but reports failure leaves launchingInfo null and
                        // fills the previously null error from the result code and message.
                        error = newErrorByResponse(DOMAIN, "getLaunching", response);
                    }
                }

                if (callback != null) {
                    callback.onCallback(launchingInfo, error);
                }
            }
        };

        // Without an adapter, the request carries a null user ID and 0L as the last notice check
        // time.
        GetLaunchingRequest launchingRequest = new GetLaunchingRequest(
                mAdapter != null ? mAdapter.getUserId() : null,
                mAdapter != null ? mAdapter.getLastCheckedNoticeTimeMillis() : 0L
        );

        GamebaseWebSocket.getInstance().request(launchingRequest, requestCallback);
    }

    /**
     * 런칭 상태 정보를 요청합니다.
     *
     * @param callback GamebaseDataCallback
     */
    public void requestGetLaunchingStatus(@Nullable final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d(TAG, "requestGetLaunchingStatus()");

        WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response,
                                    @Nullable GamebaseException error) {

                LaunchingStatus status = null;
                if (error == null) {
                    Validate.notNull(response, "response");

                    if (response.isSuccess()) {
                        Logger.v(TAG, "Request getLaunchingStatus successful.");

                        // The status reply is read with the LaunchingInfo shape and only its
                        // status is kept; no language codes are updated on this path.
                        status = ValueObject.fromJson(response.getResponseData(), LaunchingInfo.class).getStatus();
                    } else {
                        Logger.v(TAG, "Request getLaunchingStatus failed (" + response.getResponseData() + ")");

                        error = newErrorByResponse(DOMAIN, "getLaunchingStatus", response);
                    }
                }

                if (callback != null) {
                    callback.onCallback(status, error);
                }
            }
        };

        GetLaunchingStatusRequest launchingRequest = new GetLaunchingStatusRequest(
                mAdapter != null ? mAdapter.getUserId() : null,
                mAdapter != null ? mAdapter.getLastCheckedNoticeTimeMillis() : 0L);

        GamebaseWebSocket.getInstance().request(launchingRequest, requestCallback);
    }

    /**
     * Wraps the server result code and message in a GamebaseException, adding the response's
     * transaction ID under "transactionId" in the detail map.
     */
    private GamebaseException newErrorByResponse(final String domain, final String method, WebSocketResponse response) {
        Map<String, Object> detailedInfo = new HashMap<>();
        detailedInfo.put("transactionId", response.getTransactionId());
        return GamebaseError.newErrorByServerError(domain, method, response.getResultCode(), response.getResultMessage(), detailedInfo);
    }

    /**
     * Only logs when the collector finalizes this client.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d(TAG, "finalize()");
    }
}
