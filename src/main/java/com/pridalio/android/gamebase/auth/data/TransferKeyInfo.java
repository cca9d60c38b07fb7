package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * An issued transfer key, with when it was issued and when it expires (epoch milliseconds).
 */
public class TransferKeyInfo extends ValueObject {
    String transferKey;
    long regDate;
    /**
     * Epoch milliseconds, so compare with System.currentTimeMillis().
     */
    long expirationDate;
}
