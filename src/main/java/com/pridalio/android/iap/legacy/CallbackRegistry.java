/*
 * Holds one login callback and one purchase callback in a process-wide singleton, so the adapter
 * can hand them to the login and purchase activities, which are started by Intent and cannot
 * receive listener objects directly. Each setter replaces the previous callback, and nothing here
 * clears them.
 */
package com.pridalio.android.iap.legacy;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.iap.PaymentService;

class CallbackRegistry {

    private PaymentService.LoginCallback loginCallback;
    private PaymentService.PurchaseCallback purchaseCallback;

    private CallbackRegistry() {
        // Singleton pattern.
    }

    static CallbackRegistry getInstance() {
        return CallbackRegistryHolder.INSTANCE;
    }

    void setLoginCallback(@Nullable PaymentService.LoginCallback callback) {
        loginCallback = callback;
    }

    PaymentService.LoginCallback getLoginCallback() {
        return loginCallback;
    }

    void setPurchaseCallback(@NonNull PaymentService.PurchaseCallback callback) {
        purchaseCallback = callback;
    }

    PaymentService.PurchaseCallback getPurchaseCallback() {
        return purchaseCallback;
    }

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches this nested class.
     */
    private static class CallbackRegistryHolder {
        private static final CallbackRegistry INSTANCE = new CallbackRegistry();
    }
}
