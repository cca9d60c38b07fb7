package com.milevo.mobill.api.core;

import android.app.Activity;

import com.milevo.common.INECallback;

import org.json.JSONArray;

/**
 * Adds the market's own details (price, currency) to the items the server lists.
 */
public interface InAppPurchaseAPIHandler {
    /**
     * The items are the server's item list as org.json, not Gson.
     */
    void queryItemDetails(Activity activity, JSONArray items, INECallback callback);
}
