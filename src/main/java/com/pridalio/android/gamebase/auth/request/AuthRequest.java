/*
 * Base for the auth requests sent over the web socket. It fixes the product id to "gateway" and
 * the retry count to 10, and takes the server API version and app id from the system info
 * singleton. It adds the access-token header only when a token is given. Subclasses call the
 * constructor with a method name and then fill parameters and payloads using the static builders
 * here: one for identity-provider info, one for token info and one for the device. The builders
 * reject missing required fields and leave out optional ones that are null or empty.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
class AuthRequest extends WebSocketRequest {
    private static final String TAG = "AuthRequest";

    private static final String AUTH_PRODUCT_ID = "gateway";
    private static final int AUTH_REQUEST_RETRY_COUNT = 10;

    AuthRequest(final String method, final String accessToken) {
        super(AUTH_PRODUCT_ID, method, GamebaseSystemInfo.getInstance().getServerApiVersion(), GamebaseSystemInfo.getInstance().getAppId(), AUTH_REQUEST_RETRY_COUNT);

        // A null or empty token, as IdpLoginRequest passes, means no access-token header is sent
        // at all.
        if (TextUtils.isEmpty(accessToken) == false) {
            putHeader("X-TCGB-Access-Token", accessToken);
        }
    }

    /**
     * Reads one string from the provider's console-auth extra. It returns null when the key is
     * absent or when reading fails for any reason, for example when the extra is missing or is not
     * a JSONObject, because the cast or has() then throws; the failure is only logged.
     */
    private static String getProviderConfigurationConsoleAuth(final String key, final AuthProviderConfiguration configuration) {
        try {
            final JSONObject extra = (JSONObject)configuration.getExtra("gamebase_console_auth");
            if (extra.has(key) == true) {
                return extra.getString(key);
            }
        } catch (Exception e) {
            Logger.d(TAG, "An error occupied to parse console's info");
        }
        return null;
    }

    static Map<String, Object> newPayloadIdpInfo(@NonNull final AuthProviderConfiguration configuration, @NonNull final AuthProviderCredential credential) {
        final String idPCode = configuration.getProviderName();
        final String clientId = getProviderConfigurationConsoleAuth("clientId", configuration);
        final String clientSecret = getProviderConfigurationConsoleAuth("clientSecret", configuration);
        final String accessToken = credential.getAccessToken();
        final String accessTokenSecret = credential.getAccessTokenSecret();
        final String authorizationCode = credential.getAuthorizationCode();

        // A missing provider name or client id stops the build here. The client secret is
        // optional, so a provider without one still passes.
        Validate.notNullOrEmpty(idPCode, "providerName");
        Validate.notNullOrEmpty(clientId, "clientId");

        final Map<String, Object> idPInfo = new HashMap<>();
        idPInfo.put("idPCode", idPCode);
        idPInfo.put("clientId", clientId);
        // Each optional field is added only when non-empty. For example, a credential holding just
        // an authorization code yields a map of idPCode, clientId and authorizationCode, plus
        // clientSecret if the console gave one.
        if (TextUtils.isEmpty(clientSecret) == false) {
            idPInfo.put("clientSecret", clientSecret);
        }
        if (TextUtils.isEmpty(accessToken) == false) {
            idPInfo.put("accessToken", accessToken);
        }
        if (TextUtils.isEmpty(accessTokenSecret) == false) {
            idPInfo.put("accessTokenSecret", accessTokenSecret);
        }
        if (TextUtils.isEmpty(authorizationCode) == false) {
            idPInfo.put("authorizationCode", authorizationCode);
        }

        return idPInfo;
    }

    /**
     * Identity info for token login: both values are required and nothing else is added.
     */
    static Map<String, Object> newPayloadTokenInfo(@NonNull final String idPCode, @NonNull final String accessToken) {
        Validate.notNullOrEmpty(idPCode, "providerName");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        final Map<String, Object> idPInfo = new HashMap<>();
        idPInfo.put("idPCode", idPCode);
        idPInfo.put("accessToken", accessToken);

        return idPInfo;
    }

    /**
     * Each call takes a new snapshot of the app and device state from the system info singleton.
     * Values are put exactly as returned, with no empty checks.
     */
    static Map<String, Object> newPayloadMember() {
        final Map<String, Object> member = new HashMap<>();
        member.put("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        member.put("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        member.put("deviceKey", GamebaseSystemInfo.getInstance().getDeviceKey());
        member.put("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        member.put("osCode", GamebaseSystemInfo.getInstance().getOsCode());
        member.put("osVersion", GamebaseSystemInfo.getInstance().getOsVersion());
        member.put("deviceLanguage", GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
        member.put("displayLanguage", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
        member.put("network", GamebaseSystemInfo.getInstance().getNetworkName());
        member.put("sdkVersion", GamebaseSystemInfo.getInstance().getSDKVersion());
        member.put("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
        member.put("telecom", GamebaseSystemInfo.getInstance().getNetworkOperatorName());
        member.put("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        member.put("uuid", GamebaseSystemInfo.getInstance().getGuestUUID());

        return member;
    }
}
