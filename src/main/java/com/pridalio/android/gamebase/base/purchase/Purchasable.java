package com.pridalio.android.gamebase.base.purchase;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.List;

/**
 * A purchase module, made by PurchaseProvider from its class name. Before each request the
 * caller passes the current server phase, app id, store code and user id.
 */
public interface Purchasable {
    void init();

    /**
     * Call before each request, with the current phase, app id, store code and user id.
     */
    void initializePurchase(@NonNull String serverPhase, boolean isDebug, long appId, @NonNull String storeCode, @NonNull String userId);

    /**
     * itemSeq is the number the item lists give as PurchasableItem's itemSeq.
     */
    void requestPurchase(@NonNull Activity activity, long itemSeq, @NonNull PurchaseCallback<PurchasableReceipt> callback);

    void requestItemListOfNotConsumed(@NonNull Activity activity, @NonNull PurchaseCallback<List<PurchasableReceipt>> callback);

    /**
     * The result keeps purchases the retry finished apart from those that still failed.
     */
    void requestRetryTransaction(@NonNull Activity activity, @NonNull PurchaseCallback<PurchasableRetryTransactionResult> callback);

    void requestItemListPurchasable(@NonNull Activity activity, @NonNull PurchaseCallback<List<PurchasableItem>> callback);

    void requestItemListAtIAPConsole(@NonNull Activity activity, @NonNull PurchaseCallback<List<PurchasableItem>> callback);

    void requestItemListAtMarketConsole(@NonNull Activity activity, @NonNull PurchaseCallback<List<PurchasableItem>> callback);

    /**
     * Success and error come through two methods, unlike GamebaseCallback's single one.
     */
    interface PurchaseCallback<T> {
        void onSuccess(T result);

        void onError(GamebaseException exception);
    }
}
