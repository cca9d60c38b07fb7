/*
 * Converts a list of maps into a JSON array holding one object per map, in list order. toString
 * gives the array's text.
 */
package com.pridalio.android.iap.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * A list of maps as a JSON array of objects.
 */
public class Json {
    private final JSONArray array = new JSONArray();

    public Json(List<Map<String, Object>> list) throws JSONException {
        for (Map<String, Object> map : list) {
            JSONObject object = new JSONObject();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // wrap turns nested maps, collections and arrays into JSON values instead of
                // storing them as plain objects.
                object.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
            }
            array.put(object);
        }
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
