/*
 * Static entry points that turn each authentication action into a request object and hand it, with
 * an optional callback, to the shared WebSocket singleton. The actions are identity-provider
 * login, token login, mapping add and removal, logout, withdrawal, transfer-key issue and
 * transfer-key login. Each method writes one debug log line, runs Validate checks on the arguments
 * it requires, then calls request exactly once. No method keeps state between calls, so they can
 * come in any order, and results come back only through the callback.
 */
package com.pridalio.android.gamebase.auth;

import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.request.AddMappingRequest;
import com.pridalio.android.gamebase.auth.request.IdpLoginRequest;
import com.pridalio.android.gamebase.auth.request.IssueTransferKeyRequest;
import com.pridalio.android.gamebase.auth.request.LogoutRequest;
import com.pridalio.android.gamebase.auth.request.RemoveMappingRequest;
import com.pridalio.android.gamebase.auth.request.TokenLoginRequest;
import com.pridalio.android.gamebase.auth.request.TransferKeyWithIdPLoginRequest;
import com.pridalio.android.gamebase.auth.request.WithdrawRequest;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;

/**
 * Every member is static, so callers never need an instance; nothing is cached between requests.
 */
public class AuthClient {

    /**
     * The simple class name serves as the log tag for every debug line below.
     */
    private static final String TAG = AuthClient.class.getSimpleName();

    public static void requestIdpLogin(AuthProviderConfiguration providerConfiguration,
                                       AuthProviderCredential providerCredential,
                                       @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestIdpLogin()");

        // Only the two provider objects are checked, because the login request is built from them;
        // the callback alone may be null.
        Validate.notNull(providerConfiguration, "providerConfiguration");
        Validate.notNull(providerCredential, "providerCredential");

        GamebaseWebSocket.getInstance().request(
                new IdpLoginRequest(providerConfiguration, providerCredential), callback);
    }

    public static void requestTokenLogin(String provider, String accessToken,
                                         @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestTokenLogin()");

        // The second argument only labels the checked value in messages, so the provider is
        // reported as providerName.
        Validate.notNullOrEmpty(provider, "providerName");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        GamebaseWebSocket.getInstance().request(
                new TokenLoginRequest(provider, accessToken), callback);
    }


    public static void requestAddMapping(String userId, String accessToken,
                                         boolean forceMapping,
                                         AuthProviderConfiguration providerConfiguration,
                                         AuthProviderCredential providerCredential,
                                         @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestAddMapping()");

        // Unlike the removal and logout calls, accessToken is not validated here, so a null or
        // empty token reaches AddMappingRequest unchanged.
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNull(providerConfiguration, "providerConfiguration");
        Validate.notNull(providerCredential, "providerCredential");

        // forceMapping goes to the request exactly as given; this method attaches no meaning to
        // it.
        GamebaseWebSocket.getInstance().request(new AddMappingRequest(userId,
                accessToken, forceMapping, providerConfiguration, providerCredential), callback);
    }

    public static void requestRemoveMapping(String provider, String user, String userAccessToken,
                                            @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestRemoveMapping()");

        Validate.notNullOrEmpty(provider, "providerName");
        Validate.notNullOrEmpty(user, "userId");
        Validate.notNullOrEmpty(userAccessToken, "accessToken");

        GamebaseWebSocket.getInstance().request(new RemoveMappingRequest(
                provider, user, userAccessToken), callback);
    }

    public static void requestLogout(String user, String userAccessToken,
                                     @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestLogout()");

        Validate.notNullOrEmpty(user, "userId");
        Validate.notNullOrEmpty(userAccessToken, "accessToken");

        GamebaseWebSocket.getInstance().request(new LogoutRequest(
                user, userAccessToken), callback);
    }

    public static void requestWithdraw(String user, String userAccessToken,
                                       @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestWithdraw()");

        // Only the user id is validated here; userAccessToken goes into WithdrawRequest unchecked,
        // so a null or empty token is not rejected at this point.
        Validate.notNullOrEmpty(user, "userId");

        GamebaseWebSocket.getInstance().request(new WithdrawRequest(user, userAccessToken), callback);
    }

    /**
     * gamebaseUserNumber is a primitive long with no check, so any value, zero or negative
     * included, is sent as given alongside the validated id and token.
     */
    public static void requestIssueTransferKey(long gamebaseUserNumber, String gamebaseUserId,
                                               String accessToken,
                                               @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestIssueTransferKey()");

        Validate.notNullOrEmpty(gamebaseUserId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        GamebaseWebSocket.getInstance().request(
                new IssueTransferKeyRequest(gamebaseUserNumber, gamebaseUserId, accessToken), callback);
    }

    public static void requestTransferKeyWithIdPLogin(String transferKey,
                                                      String playerId,
                                                      AuthProviderConfiguration providerConfiguration,
                                                      AuthProviderCredential providerCredential,
                                                      @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestIssueTransferKey()");

        // transferKey and playerId are not validated; only the provider objects are, because the
        // request also carries a provider login.
        Validate.notNull(providerConfiguration, "providerConfiguration");
        Validate.notNull(providerCredential, "providerCredential");

        // One request carries both the transfer key and the provider credential, so the key and
        // the identity-provider login travel together in a single round trip.
        GamebaseWebSocket.getInstance().request(new TransferKeyWithIdPLoginRequest(
                transferKey, playerId, providerConfiguration, providerCredential), callback);
    }
}
