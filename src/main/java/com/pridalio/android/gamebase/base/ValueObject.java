/*
 * Base class for JSON-backed value types: JsonUtil turns a subclass instance into compact or
 * pretty JSON, and the static fromJson overloads build one from a string, a JSONObject or a
 * generic Type.
 */
package com.pridalio.android.gamebase.base;

import android.support.annotation.NonNull;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class ValueObject {
    public static <T> T fromJson(@NonNull String json, Class<T> clazz) {
        return JsonUtil.fromJson(json, clazz);
    }

    public static <T> T fromJson(@NonNull JSONObject json, Class<T> clazz) {
        return fromJson(json.toString(), clazz);
    }

    public static <T> T fromJson(@NonNull String json, Type type) {
        return JsonUtil.fromJson(json, type);
    }

    public String toJsonString() {
        return JsonUtil.toJson(this);
    }

    public String toPrettyJsonString() {
        return JsonUtil.toJsonPretty(this);
    }

    @Override
    public String toString() {
        // Logging or concatenating an object therefore prints its compact JSON form.
        return toJsonString();
    }
}
