package com.pridalio.android.iap;

import android.content.Context;

import com.pridalio.android.iap.onestore.OneStoreService;

/**
 * Makes the store's payment service; the legacy adapter serves ONE store only.
 */
public class PaymentServiceFactory {
    private PaymentServiceFactory() {
    }

    public static PaymentService create(Context context, IapConfig config) {
        // Every call makes a new OneStoreService; nothing is cached here.
        return new OneStoreService(context, config);
    }
}
