package com.pridalio.android.gamebase.purchase.iap;

/**
 * The PurchaseAdapterVersion class provides the version info. 
 *
 */
public class PurchaseAdapterVersion {
    /**
     * The adapter's build version
     */
    public static final String BUILD = "1.13.0";
}
