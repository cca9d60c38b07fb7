/*
 * Maps a purchase provider name to a Purchasable adapter built from a fixed class name. Any
 * unknown name, or any failure while building the adapter, is reported as a ReflectionException.
 */
package com.pridalio.android.gamebase.base.purchase;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.ClassUtil;
import com.pridalio.android.gamebase.base.ReflectionException;

class PurchaseFactory {
    @NonNull
    public static Purchasable newPurchasable(@NonNull String purchaseProviderName) throws ReflectionException {
        try {
            // The match ignores case, so "iap" and "IAP" both select the adapter. A null name
            // matches nothing and reaches the final throw.
            if (PurchaseProvider.Type.IAP.equalsIgnoreCase(purchaseProviderName)) {
                String providerClassName = "com.pridalio.android.gamebase.purchase.iap.PurchaseIAPAdapter";
                Purchasable purchasable = (Purchasable) ClassUtil.newInstanceForName(providerClassName);
                if (purchasable != null) {
                    return purchasable;
                }
            }
        } catch (Exception e) {
            // Any exception from building the instance or from the cast is wrapped here, keeping
            // the cause.
            throw new ReflectionException("Not supported provider(" + purchaseProviderName + ")", e);
        }

        // Reached for an unmatched name, or when ClassUtil returned null instead of an instance.
        throw new ReflectionException("Not supported provider(" + purchaseProviderName + ")");
    }
}
