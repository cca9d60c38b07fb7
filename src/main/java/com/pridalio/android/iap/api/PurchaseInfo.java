/*
 * Wraps one purchase object from a server reply; ConsumePurchaseRequest uses its paymentSeq and
 * itemSeq in the URL and its purchaseToken in the body.
 */
package com.pridalio.android.iap.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo {

    @NonNull
    private final JSONObject json;

    @NonNull
    private final String paymentSeq;
    @NonNull
    private final String itemSeq;
    @NonNull
    private final String purchaseToken;
    @Nullable
    private final String price;
    @Nullable
    private final String currency;

    /**
     * paymentSeq, itemSeq and purchaseToken are required and make the constructor throw
     * JSONException when absent; price and currency come from optString, so missing keys do not
     * fail construction.
     */
    PurchaseInfo(@NonNull JSONObject json) throws JSONException {
        this.json = json;

        paymentSeq = this.json.getString("paymentSeq");
        itemSeq = this.json.getString("itemSeq");
        purchaseToken = this.json.getString("purchaseToken");
        price = this.json.optString("price");
        currency = this.json.optString("currency");
    }

    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    @NonNull
    public String getItemSeq() {
        return itemSeq;
    }

    @NonNull
    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Nullable
    public String getPrice() {
        return price;
    }

    @Nullable
    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        try {
            // Falls back to the compact form if indenting fails.
            return json.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return json.toString();
        }
    }
}
