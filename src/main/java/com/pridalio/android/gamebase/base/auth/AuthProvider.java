package com.pridalio.android.gamebase.base.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.Map;

/**
 * Interface for implementing each {@link AuthProvider}.
 */
public interface AuthProvider {
    /** Defined IdPs Supported by the site directly. */
    String GUEST = "guest";
    /**
     * Lower-case provider names; AuthProviderCredential lower-cases provider_name, so names are
     * compared in this form.
     */
    String GOOGLE = "google";
    String FACEBOOK = "facebook";
    String LINE = "line";
    String PAYCO = "payco";
    String NAVER = "naver";
    String TWITTER = "twitter";

    /**
     * Extra keys for console-supplied auth settings; the same values are repeated in
     * AuthProviderConfiguration.
     */
    class ConsoleAuthKey {
        public static final String EXTRA_CONSOLE_AUTH = "gamebase_console_auth";
        public static final String EXTRA_CONSOLE_AUTH_CLEINT_ID = "clientId";
        public static final String EXTRA_CONSOLE_AUTH_CLEINT_SECRET = "clientSecret";
        public static final String EXTRA_CONSOLE_AUTH_ADDITIONAL = "additional";
    }

    /**
     * A callback interface to notify result of each IdP login request.
     */
    interface LoginCallback {
        /**
         * Called when the login using authentication credentials succeeded.
         *
         * @param authProviderCredential Credential information of the
         *                               corresponding IdP.
         * @param authProviderProfile Profile information of the corresponding
         *                            IdP.
         */
        void onSuccess(
                @NonNull AuthProviderCredential authProviderCredential,
                @Nullable AuthProviderProfile authProviderProfile
        );

        /** Called when the login is cancelled */
        void onCancel();

        /**
         * Called when an error occurs in the process of requesting a login.
         *
         * @param gamebaseException An {@link GamebaseException} object of an
         *                          error occurred while requesting a login.
         */
        void onError(GamebaseException gamebaseException);
    }

    /**
     * Gets a provider name.
     *
     * @return Provider name.
     */
    String getProviderName();

    /**
     * Gets a user ID.
     *
     * @return User ID.
     */
    String getUserId();

    /**
     * Gets user's access token.
     *
     * @return Access token.
     */
    String getAccessToken();

    /**
     * Gets user's profile.
     *
     * @return Profile of the corresponding IDP.
     */
    AuthProviderProfile getProfile();

    /**
     * Initializes an authentication module of the corresponding IdP object.
     *
     * @param context Context to use for initialization.
     * @param authProviderConfiguration An {@link AuthProviderConfiguration}
     *                                  object for initialization.
     */
    void initialize(Context context, AuthProviderConfiguration authProviderConfiguration);

    /** Logs in with parameters of the corresponding IdP. */
    void login(Activity activity, @NonNull Map<String, Object> params, @Nullable LoginCallback callback);

    /**
     * Requests an IdP logout.
     */
    void logout();

    /** Requests withdrawal of the corresponding IdP. */
    void withdraw();

    /**
     * Get the activity result from Activity Lifecycle event.
     *
     * @param requestCode request Code
     * @param resultCode result Code
     * @param data intent
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
