/*
 * Builds a WebSocket request for the "heartbeat" API of the "presence" product. It passes the
 * server API version, the app ID and a retry count of 10 to the WebSocketRequest base. It then
 * adds the access token as a header, the app ID as a parameter, and the user ID, app version, OS
 * code and device and USIM country codes as payload fields, all read from GamebaseSystemInfo.
 */
package com.pridalio.android.gamebase.heartbeat.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

/**
 * Heartbeat WebSocket Request
 */
public final class HeartbeatRequest extends WebSocketRequest {

    private static final String HEARTBEAT_PRODUCT_ID = "presence";
    private static final String HEARTBEAT_API_ID = "heartbeat";
    private static final int HEARTBEAT_RETRY_COUNT = 10;

    /**
     * Heartbeat 요청 객체를 생성한다.
     *
     * @param userId      유저 ID
     * @param accessToken 유저의 AccessToken
     */
    public HeartbeatRequest(@NonNull String userId, @NonNull String accessToken) {
        super(HEARTBEAT_PRODUCT_ID, HEARTBEAT_API_ID,
                GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(),
                HEARTBEAT_RETRY_COUNT);

        final String appId = GamebaseSystemInfo.getInstance().getAppId();

        // Java runs the super call first, so these checks happen after the base request is built
        // but before either value is put into it.
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        putHeader("X-TCGB-Access-Token", accessToken);

        putParameter("appId", appId);

        putPayload("appId", appId);
        putPayload("userId", userId);
        putPayload("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        putPayload("osCode", GamebaseSystemInfo.getInstance().getOsCode());
        putPayload("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        putPayload("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
    }
}
