/*
 * Turns a reply's "result" array into ItemInfo objects, one per element, in array order.
 */
package com.pridalio.android.iap.api;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

class QueryItemsResponse extends BaseResponse {

    QueryItemsResponse(String json) throws JSONException {
        super(json);
    }

    List<ItemInfo> parseResult() throws JSONException {
        // getJSONArray throws JSONException if "result" is missing or not an array. An empty array
        // yields an empty list.
        JSONArray result = getJsonObject().getJSONArray("result");
        List<ItemInfo> items = new ArrayList<>();
        for (int i = 0; i < result.length(); i++) {
            items.add(new ItemInfo(result.getJSONObject(i)));
        }
        return items;
    }
}
