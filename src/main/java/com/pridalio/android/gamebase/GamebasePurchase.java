/*
 * Fronts an optional in-app purchase module loaded through PurchaseProvider, exposing one
 * singleton to the rest of the SDK. init must run first; if the module cannot be loaded, mPurchase
 * stays null and every request answers with a not-supported error. Each request method runs the
 * same guard chain in the same order: module present, initialized, user logged in. It then
 * refreshes the module's settings from system, launching and auth info before delegating. Results
 * and errors from the module are logged and passed straight to the caller's callback, with null in
 * the other slot.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.Purchasable;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider;

import java.util.List;

final class GamebasePurchase {
    private static final String TAG = GamebasePurchase.class.getSimpleName();
    private static final String DOMAIN = GamebasePurchase.class.getCanonicalName();

    /**
     * Provider name compared case-insensitively against the last logged-in provider to decide
     * which user id purchases use.
     */
    private static final String AUTH_IDP_USING_PROVIDER_USERID = "ongame";

    /**
     * Both fields are reset together on re-init. mPurchase can be set while mInitialized is still
     * false if mPurchase.init throws.
     */
    private Purchasable mPurchase = null;
    private boolean mInitialized = false;

    private GamebasePurchase() {
    }

    static GamebasePurchase getInstance() {
        return Singleton.INSTANCE;
    }

    private static class Singleton {
        private static final GamebasePurchase INSTANCE = new GamebasePurchase();
    }

    /**
     * Built fresh each time with domain set to this class's canonical name, so each callback gets
     * its own exception object.
     */
    private GamebaseException newErrorNotSupported() {
        return GamebaseError.newErrorWithAppendMessage(
                DOMAIN, 10, "Purchase adapter is not exist");
    }

    /**
     * When the last login used the provider named by AUTH_IDP_USING_PROVIDER_USERID, the purchase
     * uses that provider's user id. Otherwise it uses the general user id. The choice is made anew
     * on every request, since initializePurchase calls this each time.
     */
    String getPurchaseUserId() {
        String lastLoggedInProvider = GamebaseAuth.getInstance().getLastLoggedInProvider();
        if (AUTH_IDP_USING_PROVIDER_USERID.equalsIgnoreCase(lastLoggedInProvider)) {
            return GamebaseAuth.getInstance().getAuthProviderUserId(AUTH_IDP_USING_PROVIDER_USERID);
        }

        return GamebaseAuth.getInstance().getUserId();
    }

    /**
     * Any failure while reading or parsing the id is caught and logged, and 0 is returned. This
     * covers missing launching info, a null id or a non-numeric string. For example, "12345" gives
     * 12345, while "abc" throws NumberFormatException and gives 0.
     */
    long getPurchaseAppId(String storeCode) {
        long appID = 0;
        try {
            String iapAppIdString = GamebaseLaunching.getInstance().getLaunchingInfo().getIapId(storeCode);
            appID = Long.valueOf(Long.parseLong(iapAppIdString));
        } catch (Exception e) {
            Logger.e(TAG, "[Exception] AppID is not valid : " + e.getMessage());
        }
        return appID;
    }

    void init(@NonNull Activity activity) {
        Logger.d(TAG, "initializePurchase()");

        // Clearing both fields first means a failed reload below leaves the object in the
        // not-supported state rather than keeping the old module.
        if (mInitialized) {
            // If already initialized(reinitialize), release previous purchase.
            mInitialized = false;
            mPurchase = null;
        }

        // A ReflectionException means no purchase module is on the classpath. The method returns
        // with mPurchase null, and mInitialized stays false.
        try {
            mPurchase = PurchaseProvider.newPurchasable("IAP");
        } catch (ReflectionException e) {
            Logger.d(TAG, "There is not purchase module in this project");
            return;
        }

        mPurchase.init();
        mInitialized = true;
    }

    /**
     * Pushes zone, debug mode, app id, store code and user id to the module. Running it before
     * every request means the module sees the current login's user id and the current launching
     * data. It returns silently if init has not succeeded.
     */
    private void initializePurchase() {
        if (!mInitialized) {
            return;
        }

        String storeCode = GamebaseSystemInfo.getInstance().getStoreCode();
        mPurchase.initializePurchase(
                GamebaseSystemInfo.getInstance().getZoneType(),
                GamebaseSystemInfo.getInstance().isDebugMode(),
                getPurchaseAppId(storeCode),
                storeCode,
                getPurchaseUserId());
    }

    /**
     * Guard order matters for the error the caller sees. No module gives the not-supported error;
     * a module that is present but not initialized gives PURCHASE_NOT_INITIALIZED; no login gives
     * NOT_LOGGED_IN. Each guard calls the callback exactly once and returns.
     */
    void requestPurchase(@NonNull final Activity activity, final long productSerialNumber, @NonNull final GamebaseDataCallback<PurchasableReceipt> callback) {
        Logger.d(TAG, "requestPurchase(" + productSerialNumber + ")");

        if (mPurchase == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (!mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_NOT_INITIALIZED));
            return;
        }

        if (!GamebaseAuth.getInstance().isLogin()) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        // Must come after the login check, because the user id it sends is read from the current
        // login.
        initializePurchase();

        // The callback is invoked from the module's own callback, so on success it receives the
        // receipt with a null error, and on failure a null result with the module's exception.
        mPurchase.requestPurchase(activity, productSerialNumber, new Purchasable.PurchaseCallback<PurchasableReceipt>() {
            @Override
            public void onSuccess(PurchasableReceipt result) {
                Logger.d(TAG, "requestPurchase.onSuccess()");
                Logger.i(TAG, "result : " + result.toString());

                callback.onCallback(result, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestPurchase.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");

                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Same guard chain and settings refresh as requestPurchase, then asks the module for receipts
     * not yet consumed and relays the list or the error.
     */
    void requestItemListOfNotConsumed(@NonNull Activity activity, @NonNull final GamebaseDataCallback<List<PurchasableReceipt>> callback) {
        Logger.d(TAG, "requestItemListOfNotConsumed()");

        if (mPurchase == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (!mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_NOT_INITIALIZED));
            return;
        }

        if (!GamebaseAuth.getInstance().isLogin()) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        initializePurchase();

        mPurchase.requestItemListOfNotConsumed(activity, new Purchasable.PurchaseCallback<List<PurchasableReceipt>>() {
            @Override
            public void onSuccess(List<PurchasableReceipt> itemReceipts) {
                Logger.d(TAG, "requestItemListOfNotConsumed.onSuccess()");
                Logger.i(TAG, "result : " + itemReceipts.toString());

                callback.onCallback(itemReceipts, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestItemListOfNotConsumed.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");

                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Same guard chain and settings refresh, then has the module retry pending transactions and
     * relays its result object or error.
     */
    void requestRetryTransaction(@NonNull Activity activity, @NonNull final GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
        Logger.d(TAG, "requestRetryTransaction()");

        if (mPurchase == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (!mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_NOT_INITIALIZED));
            return;
        }

        if (!GamebaseAuth.getInstance().isLogin()) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        initializePurchase();

        mPurchase.requestRetryTransaction(activity, new Purchasable.PurchaseCallback<PurchasableRetryTransactionResult>() {
            @Override
            public void onSuccess(PurchasableRetryTransactionResult result) {
                Logger.d(TAG, "requestRetryTransaction.onSuccess()");
                Logger.i(TAG, "result : " + result.toString());

                callback.onCallback(result, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestRetryTransaction.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");

                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Same guard chain and settings refresh, then relays the module's purchasable item list or its
     * error.
     */
    void requestItemListPurchasable(@NonNull Activity activity, @NonNull final GamebaseDataCallback<List<PurchasableItem>> callback) {
        Logger.d(TAG, "requestItemListPurchasable()");

        if (mPurchase == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (!mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_NOT_INITIALIZED));
            return;
        }

        if (!GamebaseAuth.getInstance().isLogin()) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        initializePurchase();

        mPurchase.requestItemListPurchasable(activity, new Purchasable.PurchaseCallback<List<PurchasableItem>>() {
            @Override
            public void onSuccess(List<PurchasableItem> result) {
                Logger.d(TAG, "requestItemListPurchasable.onSuccess()");
                Logger.i(TAG, "result : " + result.toString());

                callback.onCallback(result, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestItemListPurchasable.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");

                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Same guard chain and settings refresh, then relays the item list the module returns from its
     * IAP console query, or its error.
     */
    void requestItemListAtIAPConsole(@NonNull Activity activity, @NonNull final GamebaseDataCallback<List<PurchasableItem>> callback) {
        Logger.d(TAG, "requestItemListAtIAPConsole()");

        if (mPurchase == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (!mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_NOT_INITIALIZED));
            return;
        }

        if (!GamebaseAuth.getInstance().isLogin()) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        initializePurchase();

        mPurchase.requestItemListAtIAPConsole(activity, new Purchasable.PurchaseCallback<List<PurchasableItem>>() {
            @Override
            public void onSuccess(List<PurchasableItem> result) {
                Logger.d(TAG, "requestItemListAtIAPConsole.onSuccess()");
                Logger.i(TAG, "result : " + result.toString());

                callback.onCallback(result, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestItemListAtIAPConsole.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");

                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Same guard chain and settings refresh, then relays the item list the module returns from its
     * market console query, or its error.
     */
    void requestItemListAtMarketConsole(@NonNull Activity activity, @NonNull final GamebaseDataCallback<List<PurchasableItem>> callback) {
        Logger.d(TAG, "requestItemListAtMarketConsole()");

        if (mPurchase == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (!mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_NOT_INITIALIZED));
            return;
        }

        if (!GamebaseAuth.getInstance().isLogin()) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        initializePurchase();

        mPurchase.requestItemListAtMarketConsole(activity, new Purchasable.PurchaseCallback<List<PurchasableItem>>() {
            @Override
            public void onSuccess(List<PurchasableItem> result) {
                Logger.d(TAG, "requestItemListAtMarketConsole.onSuccess()");
                Logger.i(TAG, "result : " + result.toString());

                callback.onCallback(result, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestItemListAtMarketConsole.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");

                callback.onCallback(null, e);
            }
        });
    }
}
