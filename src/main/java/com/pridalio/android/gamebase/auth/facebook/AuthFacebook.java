/*
 * Connects Facebook SDK login to the AuthProvider interface. initialize reads the client id and an
 * optional permission list from the console configuration, initializes the SDK, and registers a
 * LoginManager callback on a CallbackManager. The host must forward activity results to
 * onActivityResult so that callback fires. login saves the caller's callback, then either
 * refreshes an existing token or starts an interactive read-permission login. Every path ends in
 * onLoginSuccess, onLoginCancel or onLoginError, and each of these reports once to the saved
 * callback. A successful login first fetches the profile through a Graph "me" request before it
 * reports the credential and profile.
 */
package com.pridalio.android.gamebase.auth.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthFacebook implements AuthProvider {
    private static final String TAG = AuthFacebook.class.getSimpleName();
    /**
     * Used as the error domain when Facebook failures are wrapped in GamebaseError.
     */
    private static final String DOMAIN = AuthFacebook.class.getCanonicalName();

    /**
     * Looked up in the parsed "additional" console JSON. The value is used only when it converts
     * to a List.
     */
    private static final String EXTRA_PERMISSION_KEY = "facebook_permission";

    /**
     * Created in initialize. onActivityResult dereferences it, so initialize must run first.
     */
    private CallbackManager mCallbackManager;

    /**
     * Callback for the login in progress. It is nulled after the first outcome, so a later SDK
     * event for the same login reports nothing.
     */
    private LoginCallback mLoginCallback;
    private AuthProviderCredential mCredential;

    private AuthFacebookProfile mProfile;

    private String mProviderName;
    /**
     * Read permissions passed to LoginManager. This is either the configured list or the default
     * set.
     */
    private List<String> mPermission;

    /**
     * Carries the Graph response to onLoginSuccess. error is null when the response reports no
     * error.
     */
    private interface RequestProfileCallback {
        void onResponse(GraphResponse response, FacebookException error);
    }

    @Override
    public void initialize(Context applicationContext, AuthProviderConfiguration authProviderInfo) {
        Validate.notNull(applicationContext, "applicationContext");
        Validate.notNull(authProviderInfo, "configuration");

        String sdkVersion = FacebookSdk.getSdkVersion();

        Logger.d(TAG, "Auth Facebook Adapter Version: " + AuthAdapterVersion.BUILD);
        Logger.d(TAG, "Facebook SDK Version: " + sdkVersion);

        mProviderName = authProviderInfo.getProviderName();
        String clientId = null;
        mPermission = null;

        // A parsing failure of any kind is logged and swallowed. clientId stays null unless it was
        // read before the failure, and the permission list stays unset.
        try {
            JSONObject consoleAuthExtra = (JSONObject) authProviderInfo.getExtra("gamebase_console_auth");
            if (consoleAuthExtra.has("clientId")) {
                clientId = consoleAuthExtra.getString("clientId");
            }

            // "additional" holds JSON as a string, so it is parsed separately. clientId is read
            // first, so a missing or malformed "additional" still keeps the clientId.
            JSONObject additionalExtra = new JSONObject(consoleAuthExtra.getString("additional"));
            Object extraPermissionObject = JsonUtil.toMap(additionalExtra).get(EXTRA_PERMISSION_KEY);
            // Only a List value is accepted, and its elements are cast to String without a check.
            // For example, {"facebook_permission":["email"]} gives ["email"].
            if (extraPermissionObject instanceof List) {
                mPermission = (List<String>)extraPermissionObject;
            }
        } catch (JSONException e) {
            Logger.w(TAG, "JSONException: " + e);
        } catch (Exception e) {
            Logger.w(TAG, "Exception: " + e);
        }

        // Falls back to the default read permissions when the configuration supplied none.
        if (mPermission == null) {
            mPermission = Arrays.asList("public_profile", "email", "user_friends");
        }

        Logger.i(TAG, "providerName: " + mProviderName);
        Logger.i(TAG, "clientId: " + clientId);
        Logger.i(TAG, "permission: " + mPermission);

        Validate.notNullOrEmpty(clientId, "clientId");

        // The application id is set before sdkInitialize so the SDK starts with this client id.
        FacebookSdk.setApplicationId(clientId);
        FacebookSdk.sdkInitialize(applicationContext);

        mCallbackManager = CallbackManager.Factory.create();

        // Login results reach this registration only through mCallbackManager.onActivityResult.
        registerCallback(mCallbackManager);
    }

    private void registerCallback(CallbackManager callbackManager) {
        LoginManager.getInstance().registerCallback(
                callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();
                        onLoginSuccess(accessToken);
                    }

                    @Override
                    public void onCancel() {
                        onLoginCancel();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        onLoginError(e);
                    }
                });
    }

    /**
     * additionalInfo must not be null, because it is logged through toString. A null loginCallback
     * means outcomes are dropped.
     */
    @Override
    public void login(final Activity activity, Map<String, Object> additionalInfo, @Nullable LoginCallback loginCallback) {
        Logger.d(TAG, "Facebook login.");
        Logger.d(TAG, "additionalInfo:" + additionalInfo.toString());

        Validate.notNull(activity, "activity");

        // Replaces any pending callback, so an earlier unfinished caller is never notified.
        mLoginCallback = loginCallback;

        login(activity, mPermission);
    }

    /**
     * When a token already exists, a refresh is tried first and its success goes straight to
     * onLoginSuccess. If the refresh fails, the code falls back to the interactive login, whose
     * result arrives through the callback registered in initialize.
     */
    private void login(final Activity activity, final List<String> permission) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                @Override
                public void OnTokenRefreshed(AccessToken accessToken) {
                    Logger.d(TAG, "OnTokenRefreshed(" + accessToken + ")");

                    onLoginSuccess(accessToken);
                }

                @Override
                public void OnTokenRefreshFailed(FacebookException e) {
                    Logger.d(TAG, "OnTokenRefreshFailed: " + e.getMessage());

                    LoginManager.getInstance().logInWithReadPermissions(activity, permission);
                }
            });
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, permission);
        }
    }

    /**
     * Clears the cached credential and profile. getAccessToken and getUserId read the SDK's
     * current token instead, so they depend on the SDK logout.
     */
    @Override
    public void logout() {
        LoginManager.getInstance().logOut();

        mCredential = null;
        mProfile = null;
    }

    /**
     * Withdrawal does only a local logout here.
     */
    @Override
    public void withdraw() {
        logout();
    }

    @Override
    public String getProviderName() {
        return mProviderName;
    }

    /**
     * Reads the SDK's current token rather than mCredential. Returns null when the SDK holds no
     * token.
     */
    @Override
    public String getAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null) {
            return null;
        } else {
            return accessToken.getToken();
        }
    }

    @Override
    public String getUserId() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null) {
            return null;
        } else {
            return accessToken.getUserId();
        }
    }

    @Override
    public AuthProviderProfile getProfile() {
        return mProfile;
    }

    /**
     * Must be forwarded by the host, or LoginManager never delivers the interactive login result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The credential is built only after the profile request succeeds, so a Graph error reports a
     * login error even though the token is valid.
     */
    private void onLoginSuccess(final AccessToken accessToken) {
        Validate.notNull(accessToken, "accessToken");

        Logger.d(TAG, "Facebook login success.");

        final String token = accessToken.getToken();
        String userId = accessToken.getUserId();

        // The token itself is a secret and is not written to the log.
        Logger.i(TAG, "Facebook token: " + (token != null ? "****" : "null"));
        Logger.i(TAG, "Facebook userId: " + userId);

        requestProfile(accessToken, new RequestProfileCallback() {
            @Override
            public void onResponse(GraphResponse response, FacebookException error) {
                if (error == null) {
                    Logger.d(TAG, "Request profile successful");

                    // Facebook JSON을 이용하여 로그인 정보 생성
                    JSONObject object = response.getJSONObject();

                    mCredential = new AuthProviderCredential(
                            mProviderName,
                            token,
                            null);

                    // If parsing throws, mProfile keeps its previous value, and that value is what
                    // gets reported.
                    if (object != null) {
                        try {
                            mProfile = new AuthFacebookProfile(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Nulling the callback after it fires ensures at most one outcome is delivered
                    // per login call.
                    if (mLoginCallback != null) {
                        mLoginCallback.onSuccess(mCredential, mProfile);
                        mLoginCallback = null;
                    }

                } else {
                    Logger.d(TAG, "Request profile error: " + error);

                    onLoginError(error);
                }
            }
        });
    }

    private void onLoginCancel() {
        Logger.d(TAG, "Facebook login canceled.");

        if (mLoginCallback != null) {
            mLoginCallback.onCancel();
            mLoginCallback = null;
        }
    }

    /**
     * Wraps the SDK exception as AUTH_EXTERNAL_LIBRARY_ERROR under DOMAIN.
     */
    private void onLoginError(FacebookException error) {
        Logger.e(TAG, "Facebook login error.", error);

        if (mLoginCallback != null) {
            mLoginCallback.onError(GamebaseError.newError(DOMAIN, GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR, error));
            mLoginCallback = null;
        }
    }

    /**
     * Requests the profile asynchronously. The callback gets the FacebookException taken from the
     * response's error, or null when there is none.
     */
    private void requestProfile(AccessToken accessToken, @Nullable final RequestProfileCallback callback) {
        Logger.d(TAG, "Request profile.");

        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Logger.v(TAG, "Request profile completed(" + response + ")");

                        FacebookRequestError error = response.getError();
                        FacebookException exception = (error != null) ? error.getException() : null;

                        if (callback != null) {
                            callback.onResponse(response, exception);
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // These fields determine what the AuthFacebookProfile receives from the response JSON.
        parameters.putString("fields", "id, name, email, gender, birthday");
        request.setParameters(parameters);

        // Asynchronously
        request.executeAsync();
    }
}
