/*
 * Wraps one private SharedPreferences file behind static getters and setters, so callers never
 * hold an instance. initialize must run first: it creates the shared instance and initializes
 * EncryptUtil. Every static accessor goes through getInstance, which throws IllegalStateException
 * until then. Maps and JSONObjects are stored as JSON strings, and encrypted values as
 * AES-encrypted strings, so both live in the same string entries that getString reads.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesUtil {
    private static PreferencesUtil sInstance;
    private final SharedPreferences mSharedPreference;

    public PreferencesUtil(Context context, String preferencesName) {
        mSharedPreference = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    public static synchronized void initialize(Context context, String preferencesName) {
        // Only the first call takes effect; later calls with another preferencesName are ignored
        // and keep the original file.
        if (sInstance == null) {
            sInstance = new PreferencesUtil(context, preferencesName);
            EncryptUtil.initialize(context);
        }
    }

    /**
     * Synchronized so it reads the same instance that initialize wrote, even from another thread.
     */
    private static synchronized PreferencesUtil getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException(PreferencesUtil.class.getSimpleName() + " is not initialized, call initialize(..) method first.");
        }
        return sInstance;
    }

    //
    // Save functions
    //
    public static void putEncryptedString(String key, @Nullable String value) {
        // The encrypted text is stored as an ordinary string, so it must be read back with
        // getEncryptedString rather than getString.
        putString(key, EncryptUtil.encryptWithAES(value));
    }

    @Nullable
    public static String getEncryptedString(String key, @Nullable String defaultValue) {
        // Only a stored value is passed through decryption; a missing key returns the default
        // value as it is.
        final String result = getInstance().getPreferences().getString(key, null);
        return result == null ? defaultValue : EncryptUtil.decryptWithAES(result);
    }

    public static void putString(String key, @Nullable String value) {
        final SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk asynchronously, so a
        // following get sees the new value but a process kill before the write may lose it; every
        // setter here works the same way.
        editor.apply();
    }

    public static void putInt(String key, int value) {
        final SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLong(String key, long value) {
        final SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putFloat(String key, float value) {
        final SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static void putBoolean(String key, boolean value) {
        final SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putMap(String key, Map<String, Object> value) throws JSONException {
        // The map is serialized by JsonUtil; getMap reverses this through getJsonObject and
        // JsonUtil.toMap.
        putString(key, JsonUtil.toJSONString(value));
    }

    public static void putJsonObject(String key, JSONObject value) {
        putString(key, value.toString());
    }


    //
    // Read functions
    //
    public static Map<String, ?> getAll() {
        // Entries written by putEncryptedString appear here in their stored, encrypted form.
        return getInstance().getPreferences().getAll();
    }

    @Nullable
    public static String getString(String key, @Nullable String defaultValue) {
        // Like the other typed getters, this returns the default only when the key is absent; a
        // key stored with another type makes SharedPreferences throw ClassCastException.
        return getInstance().getPreferences().getString(key, defaultValue);
    }

    @Nullable
    public static Set<String> getStringSet(String key, @Nullable Set<String> defaultValue) {
        return getInstance().getPreferences().getStringSet(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return getInstance().getPreferences().getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return getInstance().getPreferences().getLong(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        return getInstance().getPreferences().getFloat(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getInstance().getPreferences().getBoolean(key, defaultValue);
    }

    @Nullable
    public static Map<String, Object> getMap(String key) throws JSONException {
        JSONObject json = getJsonObject(key);

        if (json != null) {
            return JsonUtil.toMap(json);
        }

        return null;
    }

    @Nullable
    public static JSONObject getJsonObject(String key) throws JSONException {
        String stringValue = getString(key, null);
        if (stringValue != null) {
            // A missing key gives null, while a stored string that is not a JSON object makes this
            // constructor throw JSONException.
            return new JSONObject(stringValue);
        }
        return null;
    }

    public static boolean contains(String key) {
        return getInstance().getPreferences().contains(key);
    }

    public static void remove(Context context, String key) {
        final SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.remove(key);
        editor.apply();
    }

    public static void clearAll(Context context) {
        final SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        // Removes every key in this file, encrypted values included.
        editor.clear();
        editor.apply();
    }

    private SharedPreferences getPreferences() {
        return mSharedPreference;
    }
}
