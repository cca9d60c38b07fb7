/*
 * Builds org.json arrays: from a list of objects, or by joining two arrays into a new one.
 */
package com.milevo.mobill.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class JsonHelper {
    private JsonHelper() {
    }

    public static JSONArray toJSONArray(List<JSONObject> list) {
        JSONArray array = new JSONArray();
        for (JSONObject object : list) {
            // Adds each object in list order; a null list throws a NullPointerException.
            array.put(object);
        }
        return array;
    }

    /**
     * The elements of the first array, then those of the second.
     */
    public static JSONArray concat(JSONArray first, JSONArray second) throws JSONException {
        // Neither input is changed; for example [1,2] and [3] give the new array [1,2,3].
        JSONArray array = new JSONArray();
        for (int i = 0; i < first.length(); i++) {
            array.put(first.get(i));
        }
        for (int i = 0; i < second.length(); i++) {
            array.put(second.get(i));
        }
        return array;
    }
}
