package com.milevo.mobill.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonHelper {
    private JsonHelper() {
    }

    public static JSONArray toJSONArray(List<JSONObject> list) {
        JSONArray array = new JSONArray();
        for (JSONObject object : list) {
            array.put(object);
        }
        return array;
    }

    /**
     * The elements of the first array, then those of the second.
     */
    public static JSONArray concat(JSONArray first, JSONArray second) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < first.length(); i++) {
            array.put(first.get(i));
        }
        for (int i = 0; i < second.length(); i++) {
            array.put(second.get(i));
        }
        return array;
    }

    /**
     * The object as a map, nested objects and arrays as maps and lists, so that Gson writes it as
     * the same JSON.
     */
    public static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
