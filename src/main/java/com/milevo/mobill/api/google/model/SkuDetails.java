package com.milevo.mobill.api.google.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class includes the information of an in-app item's product details.
 *
 * <p>It contains price (both as a formatted string and as micro-units), currency code,
 * type, title and description.
 */
public final class SkuDetails {
    String mItemType;
    String mSku;
    String mType;
    String mPrice;
    String mTitle;
    String mDescription;
    /**
     * The price in micro-units, so 1990000 means 1.99 in the currency given by mCurrencyCode.
     */
    long mPriceMicros;
    String mCurrencyCode;
    String mOriginalJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        // The one-argument form assumes the "inapp" item type.
        this("inapp", jsonSkuDetails);
    }

    /**
     * Missing keys are tolerated because opt* returns "" for strings and 0 for the micros price.
     * Only malformed JSON throws.
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mOriginalJson);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        mPriceMicros = o.optLong("price_amount_micros");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        mCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() { return mSku; }
    public String getType() { return mType; }

    public String getPrice() { return mPrice; }

    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }

    /**
     * Gets the price of this SKU in micro-units.
     */
    public long getPriceMicros() {
        return mPriceMicros;
    }

    /**
     * Gets the currency code of this SKU.
     */
    public String getCurrency() {
        return mCurrencyCode;
    }

    @Override
    public String toString() {
        // Prints the raw JSON exactly as received rather than the parsed fields.
        return "SkuDetails:" + mOriginalJson;
    }
}
