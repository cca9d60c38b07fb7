/*
 * Turns a reply's "result" array into PurchaseInfo objects, keeping array order.
 */
package com.pridalio.android.iap.api;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

class QueryPurchasesResponse extends BaseResponse {

    QueryPurchasesResponse(String json) throws JSONException {
        super(json);
    }

    List<PurchaseInfo> parseResult() throws JSONException {
        // A missing or non-array "result" throws JSONException instead of giving a list. An empty
        // array gives an empty list.
        JSONArray result = getJsonObject().getJSONArray("result");
        List<PurchaseInfo> purchases = new ArrayList<>();
        for (int i = 0; i < result.length(); i++) {
            purchases.add(new PurchaseInfo(result.getJSONObject(i)));
        }
        return purchases;
    }
}
