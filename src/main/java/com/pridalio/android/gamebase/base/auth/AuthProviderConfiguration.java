/*
 * Holds a provider name and a free-form map of extra settings for initializing an AuthProvider.
 * The name is checked and fixed at construction. Extras are added with putExtra or putExtraAll and
 * read back with getExtra. A later put replaces an earlier value stored under the same key.
 */
package com.pridalio.android.gamebase.base.auth;

import com.pridalio.android.gamebase.base.Validate;

import java.util.HashMap;
import java.util.Map;

/**
 * Each {@link AuthProvider} Class Object Initialization Class.
 */
public class AuthProviderConfiguration {

    public static final String EXTRA_CONSOLE_AUTH = "gamebase_console_auth";
    public static final String EXTRA_CONSOLE_AUTH_CLEINT_ID = "clientId";
    public static final String EXTRA_CONSOLE_AUTH_CLEINT_SECRET = "clientSecret";
    public static final String EXTRA_CONSOLE_AUTH_ADDITIONAL = "additional";
    public static final String EXTRA_CONSOLE_AUTH_ADDITIONAL_LANGUAGEKEY = "displayLanguageCode";

    public static final String GUEST_IDP_ACCESS_TOKEN_PREFIX = "GAMEBASE";

    public static final String EXTRA_APP_NAME_KEY = "app_name";
    public static final String EXTRA_LANGUAGE_CODE_KEY = "language_code";
    public static final String EXTRA_DEBUG_MODE_KEY = "debug_mode";
    public static final String EXTRA_ZONE_TYPE_KEY = "zone_type";
    public static final String EXTRA_GUEST_IDP_ACCESS_TOKEN = "guest_access_token";
    public static final String EXTRA_SANDBOX = "sandbox";

    private final String mProviderName;

    /**
     * A HashMap, so null keys and null values are accepted and insertion order is not kept.
     */
    private final Map<String, Object> mExtras = new HashMap<>();

    /**
     * Constructor that takes {@code providerName} and a map of parameters required for
     * initialization of the corresponding {@link AuthProvider} object.
     *
     * @param providerName Provider name.
     */
    public AuthProviderConfiguration(String providerName) {
        // The name is checked before it is stored, so a rejected name never reaches mProviderName.
        Validate.notNullOrEmpty(providerName, "providerName");

        mProviderName = providerName;
    }

	/**
     * Retrieves a provider name.
     *
     * @return Provider name.
     */
    public String getProviderName() {
        return mProviderName;
    }

    public void putExtra(String key, Object value) {
        mExtras.put(key, value);
    }

    public void putExtraAll(Map<String, Object> params) {
        // Every entry of params is copied in and overwrites any existing value under the same key;
        // passing a null map throws NullPointerException.
        mExtras.putAll(params);
    }

    public Object getExtra(String key) {
        // Returns null both for a missing key and for a key stored with a null value, so callers
        // cannot tell the two apart.
        if (mExtras.containsKey(key)) {
            return mExtras.get(key);
        }
        return null;
    }
}
