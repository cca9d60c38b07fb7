/*
 * Builds the shared WebSocket request for the launching product. The superclass gets the product
 * id, the API id, the server API version, the app id and a retry count, and the body then adds
 * app, SDK, device, locale and country details as parameters. Subclasses in this package choose
 * only the API id and the retry count, for example getLaunching with 10 retries and
 * getLaunchingStatus with 0.
 */
package com.pridalio.android.gamebase.launching.request;

import android.text.TextUtils;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

class LaunchingRequest extends WebSocketRequest {
    private static final String LAUNCHING_PRODUCT_ID = "launching";

    LaunchingRequest(String apiId, String idpUserId, long lastCheckedNoticeTime, int retryCount) {
        super(LAUNCHING_PRODUCT_ID, apiId,
                GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(),
                retryCount
        );

        putParameter("appId", GamebaseSystemInfo.getInstance().getAppId());
        putParameter("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        // When the id is null or has length 0, userId is left out of the request instead of being
        // sent empty.
        if (!TextUtils.isEmpty(idpUserId)) {
            putParameter("userId", idpUserId);
        }
        putParameter("sdkVersion", GamebaseSystemInfo.getInstance().getSDKVersion());
        putParameter("uuid", GamebaseSystemInfo.getInstance().getGuestUUID());
        putParameter("deviceKey", GamebaseSystemInfo.getInstance().getDeviceKey());
        putParameter("osCode", GamebaseSystemInfo.getInstance().getOsCode());
        putParameter("osVersion", GamebaseSystemInfo.getInstance().getOsVersion());
        putParameter("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        putParameter("displayLanguage", GamebaseSystemInfo.getInstance().getConfigurationLanguageCode());
        putParameter("deviceLanguage", GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
        putParameter("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        putParameter("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        // Sent as the long the caller passes, with no conversion here.
        putParameter("lastCheckedNoticeTime", lastCheckedNoticeTime);
    }
}
