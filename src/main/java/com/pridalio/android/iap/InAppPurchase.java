/*
 * Declares the purchase API. The register methods take the user, app, market and server phase, and
 * each request reports back through one of four callback types that pass a JSON result and an
 * exception.
 */
package com.pridalio.android.iap;

import android.app.Activity;

import com.milevo.mobill.api.core.InAppServer;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The purchase SDK's API. Each callback gets the result, or the exception when the call failed.
 */
public interface InAppPurchase {

    /**
     * A single purchase arrives as a JSONObject; the list callbacks below pass a JSONArray
     * instead.
     */
    interface PurchaseCallback {
        void onCallback(JSONObject purchase, InAppPurchaseException exception);
    }

    interface PurchaseListCallback {
        void onCallback(JSONArray purchases, InAppPurchaseException exception);
    }

    interface ItemListCallback {
        void onCallback(JSONArray items, InAppPurchaseException exception);
    }

    interface IncompletePurchasesCallback {
        void onCallback(JSONObject result, InAppPurchaseException exception);
    }

    void registerUserId(String userId);

    void registerAppId(long appId);

    void registerMarketId(String marketId);

    void registerServerPhase(InAppServer serverPhase);

    void setDebugMode(boolean isDebuggable);

    /**
     * Of the two overloads, this one also passes a currency code and a float price with the item
     * id; the other takes the item id alone.
     */
    void requestPurchase(Activity activity, long itemId, String itemCurrencyCode, float itemPrice, PurchaseCallback callback);

    void requestPurchase(Activity activity, long itemId, PurchaseCallback callback);

    void queryPurchases(Activity activity, PurchaseListCallback callback);

    void queryItems(Activity activity, ItemListCallback callback);

    void queryTCConsoleItems(Activity activity, ItemListCallback callback);

    void processesIncompletePurchases(Activity activity, IncompletePurchasesCallback callback);
}
