package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * An item registered for the app, with its store item id and price, as the purchase module
 * reports it.
 */
public class PurchasableItem extends ValueObject {
    long itemSeq;
    String itemName;
    String marketItemId;
    /**
     * A float; localizedPrice is the text to show for it.
     */
    float price;
    String currency;
    String localizedPrice;
    String usingStatus;
    String marketId;
    String regYmdt;
    String appName;
}
