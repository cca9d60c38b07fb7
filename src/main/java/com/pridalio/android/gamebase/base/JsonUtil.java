package com.pridalio.android.gamebase.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON conversions: objects to and from JSON text with Gson, and maps to and from org.json objects.
 */
public class JsonUtil {
    /**
     * Gson instances are thread-safe, so one of each is shared by all callers.
     */
    private static final Gson GSON = new Gson();
    private static final Gson PRETTY_GSON = new GsonBuilder().setPrettyPrinting().create();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static String toJsonPretty(Object object) {
        return PRETTY_GSON.toJson(object);
    }

    /**
     * A map becomes a JSONObject and a list a JSONArray, nested ones too; null stays null.
     */
    public static Object toJSONObject(Object object) throws JSONException {
        return object == null ? null : JSONObject.wrap(object);
    }

    /**
     * The map as JSON text, or null for a null map.
     */
    public static String toJSONString(Map<String, ?> map) throws JSONException {
        return map == null ? null : new JSONObject(map).toString();
    }

    /**
     * The object as a map, nested objects as maps and arrays as lists; JSON null becomes null.
     */
    public static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        // A HashMap, so key order is not kept.
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(jsonObject.get(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray jsonArray) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(toValue(jsonArray.get(i)));
        }
        return list;
    }

    /**
     * Strings, numbers and booleans pass through as they are.
     */
    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        // A key holding JSON null stays in the map with a null value; e.g. {"a":[1,{"b":null}]}
        // gives {a=[1, {b=null}]}.
        return value == JSONObject.NULL ? null : value;
    }
}
