package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.List;

/**
 * The unfinished purchases that a retry finished, and those that still failed.
 */
public class PurchasableRetryTransactionResult extends ValueObject {
    List<PurchasableReceipt> successList;
    /**
     * Check both lists: a retry can finish some purchases and fail others.
     */
    List<PurchasableReceipt> failList;
}
