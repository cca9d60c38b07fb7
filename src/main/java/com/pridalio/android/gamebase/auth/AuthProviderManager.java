/*
 * Keeps a configuration and an AuthProvider instance for each provider name, and routes login,
 * logout, withdrawal, token, id and profile lookups to them. initialize must run first because it
 * fills both maps. Each provider is built through a factory class found by reflection, or as
 * AuthGuest for "guest". Providers whose module cannot be loaded are skipped, but their
 * configuration is still kept. login forwards to the chosen provider and turns its callback into a
 * data-or-error callback, reporting a missing configuration and a missing provider as distinct
 * errors.
 */
package com.pridalio.android.gamebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.ClassUtil;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class AuthProviderManager {

    private static final String TAG = AuthProviderManager.class.getSimpleName();
    private static final String DOMAIN = AuthProviderManager.class.getCanonicalName();

    /**
     * Holds only providers whose adapter was created and initialized. A name can be in the
     * configuration map yet absent here, which login reports as not supported.
     */
    private final Map<String, AuthProvider> mAuthProviders = new HashMap<String, AuthProvider>();
    private final Map<String, AuthProviderConfiguration> mAuthProviderConfigurations = new HashMap<String, AuthProviderConfiguration>();

    public void initialize(@NonNull Context context, @Nullable Map<String, Object> providerMap,
                           boolean isSandboxMode) {
        // With no provider map nothing is registered, so every later login fails with the
        // invalid-IdP-info error.
        if (providerMap == null) {
            Logger.d(TAG, "Launching data does not have IDP information.");
            return;
        }

        for (String key : providerMap.keySet()) {
            JSONObject gamebase_console_auth = null;
            try {
                gamebase_console_auth = (JSONObject) JsonUtil.toJSONObject(providerMap.get(key));

                // A key whose value converts to null is skipped entirely and gets neither a
                // configuration nor a provider.
                if (gamebase_console_auth == null) {
                    Logger.w(TAG, "[" + key + "]: Not found the idp information.");
                    continue;
                }
            } catch (Exception e) {
                // A conversion that throws is only logged; the key is still registered, just
                // without console auth data.
                Logger.w(TAG, "[" + key + "]: An error has occurred in analyzing IDP information. " + e);
            }

            AuthProviderConfiguration providerConfiguration = new AuthProviderConfiguration(key);
            // Every configuration carries the same app and device extras plus the guest token,
            // which lets AuthGuest read its token during initialize.
            providerConfiguration.putExtra("app_name", GamebaseSystemInfo.getInstance().getAppName());
            providerConfiguration.putExtra("language_code", GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
            providerConfiguration.putExtra("zone_type", GamebaseSystemInfo.getInstance().getZoneType());
            providerConfiguration.putExtra("debug_mode", GamebaseSystemInfo.getInstance().isDebugMode());
            providerConfiguration.putExtra("guest_access_token", getGuestIdPAccessToken());
            providerConfiguration.putExtra("sandbox", isSandboxMode);

            if (gamebase_console_auth != null) {
                providerConfiguration.putExtra("gamebase_console_auth", gamebase_console_auth);
            }

            // The configuration is stored before the adapter is built, so it survives even if the
            // adapter cannot be loaded.
            mAuthProviderConfigurations.put(key, providerConfiguration);

            // Only ReflectionException is caught; any other exception from newAuthProvider or from
            // a provider's initialize is not handled here and stops the loop for the remaining
            // keys.
            try {
                AuthProvider idpImpl = newAuthProvider(key);
                idpImpl.initialize(context, providerConfiguration);
                mAuthProviders.put(key, idpImpl);
            } catch (ReflectionException e) {
                Logger.d(TAG, "[" + key + "]: Not found the idp adapter module.");
            }
        }
    }


    public static String getGuestIdPAccessToken() {
        // Built fresh on each call by prefixing the device's guest UUID with a fixed string.
        return "GAMEBASE" + GamebaseSystemInfo.getInstance().getGuestUUID();
    }

    private boolean isIgnoreProviderName(String providerName) {
        return providerName.equals("") || providerName.equals("iosgamecenter") || providerName.equals("gbid");
    }

    public void login(Activity activity, final String providerName, @Nullable Map<String, Object> additionalInfo, @Nullable final GamebaseDataCallback<AuthProviderCredential> callback) {
        Logger.d(TAG, "login()");

        Validate.notNull(activity, "activity");
        Validate.notNullOrEmpty(providerName, "providerName");

        AuthProvider provider = getAuthProvider(providerName);
        AuthProviderConfiguration providerConfiguration = getAuthProviderConfiguration(providerName);

        // The configuration check comes first. A name never seen at initialize reports invalid IdP
        // info, while a configured name whose adapter failed to load reports not supported.
        if (providerConfiguration == null) {
            Logger.d(TAG, "Invalid provider configuration");
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName));
            }
            return;
        }

        Logger.d(TAG, "All AuthProviders : " + mAuthProviders);
        if (provider == null) {
            Logger.d(TAG, "Not supported provider.");
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_NOT_SUPPORTED_PROVIDER, providerName));
            }
            return;
        }

        Logger.d(TAG, "login, code additionalInfo:" + additionalInfo);
        // The caller's map is copied so the entries added below never modify it.
        Map<String, Object> parameters = new HashMap<String, Object>();
        if (additionalInfo != null) {
            parameters.putAll(additionalInfo);
        }

        // Console auth data overwrites any caller value under the same key.
        JSONObject gamebase_console_auth = (JSONObject) providerConfiguration.getExtra("gamebase_console_auth");
        if (gamebase_console_auth != null) {
            parameters.put("gamebase_console_auth", gamebase_console_auth);
        }

        String languageCode = GamebaseSystemInfo.getInstance().getDisplayLanguageCode();
        // A language_code supplied by the caller wins; the display language is added only when
        // that key is absent.
        if (languageCode != null && !parameters.containsKey("language_code")) {
            parameters.put("language_code", languageCode);
        }

        // Success passes on only the credential and drops the profile. A cancel becomes an
        // AUTH_USER_CANCELED error, and a provider error is passed through unchanged.
        provider.login(activity, parameters, new AuthProvider.LoginCallback() {
            @Override
            public void onSuccess(AuthProviderCredential credential, AuthProviderProfile profile) {
                Logger.d(TAG, "Login successful");
                if (callback != null) {
                    callback.onCallback(credential, null);
                }
            }

            @Override
            public void onCancel() {
                Logger.d(TAG, "Login Cancel");
                if (callback != null) {
                    callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_USER_CANCELED));
                }
            }

            @Override
            public void onError(GamebaseException error) {
                Logger.d(TAG, "Login Error");
                if (callback != null) {
                    callback.onCallback(null, error);
                }
            }
        });
    }

    public void logout() {
        Logger.d(TAG, "logout()");

        // Logs out every registered provider, not only the one used to log in.
        for (String providerName : mAuthProviders.keySet()) {
            logout(providerName);
        }
    }

    public void logout(String providerName) {
        Logger.d(TAG, "logout(" + providerName + ")");

        AuthProvider provider = mAuthProviders.get(providerName);
        if (provider != null) {
            provider.logout();
        }
    }

    public void withdraw() {
        Logger.d(TAG, "withdraw()");

        // Withdraws from every registered provider in the same way.
        for (String providerName : mAuthProviders.keySet()) {
            AuthProvider provider = mAuthProviders.get(providerName);
            if (provider != null) {
                provider.withdraw();
            }
        }
    }

    @Nullable
    public String getAccessToken(@NonNull String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");

        AuthProvider provider = getAuthProvider(providerName);
        if (provider == null) {
            return null;
        }

        return provider.getAccessToken();
    }

    @Nullable
    public String getUserId(@NonNull String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");

        AuthProvider provider = getAuthProvider(providerName);
        if (provider == null) {
            return null;
        }

        return provider.getUserId();
    }

    @Nullable
    public AuthProviderProfile getProfile(@NonNull String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");

        AuthProvider provider = getAuthProvider(providerName);
        if (provider == null) {
            return null;
        }

        return provider.getProfile();
    }

    private AuthProvider getAuthProvider(String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");

        return mAuthProviders.get(providerName);
    }

    @Nullable
    public AuthProviderConfiguration getAuthProviderConfiguration(String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");

        return mAuthProviderConfigurations.get(providerName);
    }

    @NonNull
    private AuthProvider newAuthProvider(String providerName) throws ReflectionException {
        try {
            // "guest" matches in any letter case and needs no reflection.
            if ("guest".equalsIgnoreCase(providerName)) {
                return new AuthGuest();
            }

            Class<?> authProvider = ClassUtil.getClassForName("com.pridalio.android.gamebase.auth." + providerName.toLowerCase() + ".AuthProviderFactory");
            Method method = authProvider.getMethod("create");
            if (method != null) {
                return (AuthProvider) method.invoke(null);
            }
        } catch (Exception e) {
            throw new ReflectionException("Not supported provider(" + providerName + ")", e);
        }
        throw new ReflectionException("Not supported provider(" + providerName + ")");
    }

    /**
     * Forwards the activity result to every registered provider without filtering by request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (String providerName : mAuthProviders.keySet()) {
            AuthProvider auth = mAuthProviders.get(providerName);
            if (auth != null) {
                auth.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
