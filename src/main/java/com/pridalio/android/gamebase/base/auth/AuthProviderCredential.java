/*
 * Wraps an IdP login credential as a string-keyed map with provider_name, access_token,
 * access_token_secret and authorization_code entries. The public constructors either adopt a
 * caller-supplied map or build one from an access token with an optional secret, or from an
 * authorization code. Fields that are not used are stored as null. The provider name is lowercased
 * when stored and again when read, and the getters cast map values to String.
 */
package com.pridalio.android.gamebase.base.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Auth Provider Credential Class Definition.
 */
public class AuthProviderCredential {

    private final Map<String, Object> mCredentials;

    public AuthProviderCredential(@NonNull Map<String, Object> credentials) {
        // The caller's own map is edited in place and then kept without copying, so "Google"
        // becomes "google" there too, and the caller's later changes show through this object.
        if (credentials.get("provider_name") != null) {
            credentials.put("provider_name", ((String) credentials.get("provider_name")).toLowerCase());
        }

        mCredentials = credentials;
    }

    private AuthProviderCredential(@NonNull String providerName,
                                   @Nullable String accessToken,
                                   @Nullable String accessTokenSecret,
                                   @Nullable String authorizationCode) {
        // All four keys are always present here, with unused ones null, so toString lists every
        // field.
        mCredentials = new HashMap<>();
        mCredentials.put("provider_name", providerName.toLowerCase());
        mCredentials.put("access_token", accessToken);
        mCredentials.put("access_token_secret", accessTokenSecret);
        mCredentials.put("authorization_code", authorizationCode);
    }

    /**
     * Credential built from an access token, with an optional access token secret.
     *
     * @param providerName Provider name
     * @param accessToken Access token
     * @param accessTokenSecret Access token secret
     */
    public AuthProviderCredential(@NonNull String providerName,
                                  @NonNull String accessToken,
                                  @Nullable String accessTokenSecret) {
        // For example ("Facebook", token, null) stores provider_name "facebook", the token, and
        // null for both the secret and the authorization code.
        this(providerName, accessToken, accessTokenSecret, null);
    }

    /**
     * Credential built from an authorization code.
     *
     * @param providerName Provider name
     * @param authorizationCode Authorization code
     */
    public AuthProviderCredential(@NonNull String providerName,
                                  @NonNull String authorizationCode) {
        this(providerName, null, null, authorizationCode);
    }

    public String getProviderName() {
        // Lowercased again on read because a map passed to the map constructor can still be
        // changed by its owner after construction.
        return ((String) mCredentials.get("provider_name")).toLowerCase();
    }

    public String getAccessToken() {
        return (String) mCredentials.get("access_token");
    }

    public String getAccessTokenSecret() {
        return (String) mCredentials.get("access_token_secret");
    }

    public String getAuthorizationCode() {
        return (String) mCredentials.get("authorization_code");
    }

    @Override
    public String toString() {
        return mCredentials.toString();
    }
}
