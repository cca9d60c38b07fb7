/*
 * Stand-in for Facebook's access token (AccessToken), a sign-in service that is not rebuilt: the token of a Facebook
 * account (see login.LoginActivity), the same each time the account logs in. The app's current token is kept on the
 * device until LoginManager.logOut.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public final class AccessToken {
    private static final String CURRENT = "current_user_id";

    private final String userId;

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        // The token here is the user id plus "-token", so "42" gives "42-token"; a real token is
        // issued by Facebook.
        return userId + "-token";
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        String userId = FacebookSdk.getDevice().getString(CURRENT, null);
        return userId == null ? null : new AccessToken(userId);
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        FacebookSdk.getDevice().edit().putString(CURRENT, accessToken == null ? null : accessToken.userId).apply();
    }

    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken current = getCurrentAccessToken();
                if (current != null) {
                    callback.OnTokenRefreshed(current);
                } else {
                    callback.OnTokenRefreshFailed(new FacebookException("No current access token"));
                }
            }
        });
    }

    @Override
    public String toString() {
        return "AccessToken(" + userId + ")";
    }
}
