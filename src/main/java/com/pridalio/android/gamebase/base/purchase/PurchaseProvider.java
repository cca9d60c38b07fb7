/*
 * Public entry point for creating purchase adapters, together with constant tables for the
 * provider type and the store codes.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.Utility;

public class PurchaseProvider {
    public static Purchasable newPurchasable(String purchaseProviderName) throws ReflectionException {
        // Pure delegation: the package-private factory does the name matching and the error
        // wrapping.
        return PurchaseFactory.newPurchasable(purchaseProviderName);
    }

    public static class Type {
        public static final String IAP = "IAP";
    }

    public static class StoreCode {
        public static final String GOOGLE    = "GG";
        public static final String ONESTORE  = "ONESTORE";
        public static final String ONGATE    = "ONGATE";
        public static final String IAP_TEST  = "TEST";

        public static boolean isValid(String purchaseStoreCode) {
            // Delegates to Utility.containsStringInClass, passing StoreCode's fully qualified
            // class name along with the code to check.
            return Utility.containsStringInClass(StoreCode.class.getName(), purchaseStoreCode);
        }
    }
}
