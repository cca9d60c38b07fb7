package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A purchase the store and the IAP server have accepted, as the purchase module reports it.
 */
public class PurchasableReceipt extends ValueObject {
    long itemSeq;
    float price;
    String currency;
    String paymentSeq;
    String purchaseToken;
    /**
     * The store's id for the item; itemSeq is the app's item number.
     */
    String marketItemId;
}
