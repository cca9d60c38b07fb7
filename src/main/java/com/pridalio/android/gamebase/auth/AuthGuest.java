/*
 * Guest identity provider that needs no user interaction. initialize reads a guest access token
 * from the configuration extras. login then immediately reports success with a credential built
 * from that token under the provider name "guest". Logout and withdraw both just drop the stored
 * credential, and the account-detail getters return null.
 */
package com.pridalio.android.gamebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

import java.util.Map;

public class AuthGuest implements AuthProvider {
    private String mGuestIdPAccessToken;
    private AuthProviderCredential mCredential;

    @Override
    public void initialize(Context context, AuthProviderConfiguration authProviderConfiguration) {
        // The token comes from the "guest_access_token" extra that the provider manager puts into
        // every configuration. initialize must run before login, otherwise the credential carries
        // a null token.
        mGuestIdPAccessToken = (String) authProviderConfiguration.getExtra("guest_access_token");
        Validate.notNullOrEmpty(mGuestIdPAccessToken, "mGuestIdPAccessToken");
    }


    @Override
    public void login(Activity activity, Map<String, Object> additionalInfo, @Nullable LoginCallback callback) {
        // A new credential with no profile is made on every login, and a callback, when given, is
        // invoked synchronously on the calling thread.
        mCredential = new AuthProviderCredential("guest", mGuestIdPAccessToken, null);

        if (callback != null) {
            callback.onSuccess(mCredential, null);
        }
    }

    @Override
    public void logout() {
        mCredential = null;
    }

    @Override
    public void withdraw() {
        logout();
    }

    @Override
    public String getAccessToken() {
        return null;
    }


    @Override
    public String getProviderName() {
        return"guest";
    }


    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public AuthProviderProfile getProfile() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
