/*
 * Wraps one item object from a server reply, copying its fields at construction and keeping the
 * original JSON for toString.
 */
package com.pridalio.android.iap.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemInfo {

    @NonNull
    private final JSONObject json;

    @NonNull
    private final String appName;
    @NonNull
    private final String marketId;
    @NonNull
    private final String itemSeq;
    @NonNull
    private final String itemName;
    @NonNull
    private final String marketItemId;
    @Nullable
    private String usingStatus;
    @Nullable
    private String regDate;

    ItemInfo(@NonNull JSONObject json) throws JSONException {
        this.json = json;

        appName = this.json.getString("appName");
        marketId = this.json.getString("marketId");
        itemSeq = this.json.getString("itemSeq");
        itemName = this.json.getString("itemName");
        marketItemId = this.json.getString("marketItemId");
        usingStatus = this.json.optString("usingStatus");
        // The registration date is read from the key regYmdt, not regDate.
        regDate = this.json.optString("regYmdt");
    }

    @NonNull
    public String getAppName() {
        return appName;
    }

    @NonNull
    public String getMarketId() {
        return marketId;
    }

    @NonNull
    public String getItemSeq() {
        return itemSeq;
    }

    @NonNull
    public String getItemName() {
        return itemName;
    }

    @NonNull
    public String getMarketItemId() {
        return marketItemId;
    }

    public String getUsingStatus() {
        return usingStatus;
    }

    public String getRegDate() {
        return regDate;
    }

    @Override
    public String toString() {
        // Prints the whole source object indented, including any keys that no getter exposes.
        try {
            return json.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return json.toString();
        }
    }
}
