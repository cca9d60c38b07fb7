/*
 * Base for IdP profile data, kept in a public string-keyed information map; subclasses supply only
 * getUserId. The map can start empty, be taken from a caller, or be built by converting any object
 * to JSON and back with Gson. get, put and putAll read and edit the map directly, and toString and
 * toJsonString render it.
 */
package com.pridalio.android.gamebase.base.auth;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Auth Provider Profile Class Definition.
 */
public abstract class AuthProviderProfile {

    private final String TAG = AuthProviderProfile.class.getSimpleName();

    public final Map<String, Object> information;

    public AuthProviderProfile() {
        information = new HashMap<>();
    }

    public AuthProviderProfile(@NonNull Object object) {
        Map<String, Object> map;

        try {
            // The Gson round trip turns the object's fields into map entries; read into a raw Map,
            // nested objects come back as maps and numbers as Double.
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(object);
            map = gson.fromJson(json, Map.class);
        } catch (Exception exception) {
            Logger.e(TAG, "Exception occured when parsing the object with json.\n" + exception.toString());
            // On any conversion failure the profile falls back to an empty map, so information is
            // never null on this path.
            map = new HashMap<>();
        }

        this.information = map;
    }

    public AuthProviderProfile(Map<String, Object> information) {
        // Stores the caller's map itself rather than a copy; it may be null, which toString and
        // toJsonString check for.
        this.information = information;
    }

    /**
     * Gets a user ID.
     *
     * @return User ID
     */
    public abstract String getUserId();

    public Object get(String key) {
        return information.get(key);
    }

    public void put(String key, Object value) {
        information.put(key, value);
    }

    public void putAll(Map<String, Object> information) {
        this.information.putAll(information);
    }

    @Override
    public String toString() {
        if (information == null) {
            return null;
        }
        return information.toString();
    }

    public String toJsonString() {
        if (information == null) {
            return null;
        }

        try {
            // Returns null here when JsonUtil throws JSONException, just as it does for a null
            // map.
            return JsonUtil.toJSONString(information);
        } catch (JSONException e) {
        }
        return null;
    }
}
