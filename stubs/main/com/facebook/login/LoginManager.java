/*
 * Stand-in for Facebook's LoginManager, a sign-in service that is not rebuilt: a login starts the stand-in login
 * screen (LoginActivity) for a result; the result, handed on by the app's CallbackManager, makes the account's token
 * the device's current one (success) or reports a cancel. logOut forgets the current token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE = 0xFB;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    AccessToken accessToken = new AccessToken(data.getStringExtra(LoginActivity.EXTRA_USER_ID));
                    AccessToken.setCurrentAccessToken(accessToken);
                    callback.onSuccess(new LoginResult(accessToken));
                } else {
                    // Any result but OK counts as a cancel here, and onError is never called,
                    // unlike the real SDK.
                    callback.onCancel();
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class)
                .putExtra(LoginActivity.EXTRA_APP_ID, FacebookSdk.getApplicationId())
                .putStringArrayListExtra(LoginActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions)), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
