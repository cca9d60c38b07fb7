/*
 * Every operation runs against the given activity and answers through an INECallback. One buys an
 * item, others list items or purchases left incomplete, and processesIncompletePurchases acts on
 * the incomplete purchases given as JSON.
 */
package com.milevo.mobill.api.core;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.milevo.common.INECallback;

/**
 * The purchase API that NEIAP forwards to.
 */
public interface IPurchase {
    void requestPurchase(Activity activity, INEItem item, INECallback callback);

    void queryIncompletePurchases(Activity activity, INECallback callback);

    void queryItems(Activity activity, INECallback callback);

    void queryTCConsoleItems(Activity activity, INECallback callback);

    void processesIncompletePurchases(Activity activity, INECallback callback, JsonElement data);
}
