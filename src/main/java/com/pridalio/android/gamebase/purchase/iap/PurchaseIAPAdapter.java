/*
 * Bridges the game's purchase interface to the IAP SDK. initializePurchase registers the server
 * phase, debug mode, app id, market id and user id with the SDK and keeps the store code. Each
 * request method rejects store code "TS", starts an SDK call, and turns the SDK's
 * result-plus-exception callback into either a GamebaseException or an object parsed from JSON by
 * ValueObject.fromJson. getResultError maps SDK error codes to Gamebase error codes. A static
 * flag, shared by every instance, turns away a new requestPurchase while an earlier one has not
 * yet called back.
 */
package com.pridalio.android.gamebase.purchase.iap;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.milevo.mobill.api.core.InAppServer;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.Purchasable;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.iap.InAppPurchase;
import com.pridalio.android.iap.InAppPurchases;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The PurchaseAdapter class requests purchases to IAP servers and gets results from store server.
 * 
 */
public class PurchaseIAPAdapter implements Purchasable {
    /**
     * Callback for permission check
     */
    public interface PermissionCheckCallback {
        /**
         * When permission check is failed, callback through this method.
         * 
         * @param e The exception object which has got an error message.
         */
        void onError(GamebaseException e);
        
        /**
         * When permission check is successful, callback through this method.
         */
        void onSuccess();
    }
    /**
     * Used as the log tag for every Logger call in this class.
     */
    private static final String TAG = PurchaseIAPAdapter.class.getSimpleName();
    /**
     * Used as the error domain for every GamebaseError this adapter creates.
     */
    private static final String DOMAIN = PurchaseIAPAdapter.class.getCanonicalName();

    /**
     * Written only by initializePurchase and read only by isStoreCodeIsOneStoreV16. It stays null
     * until initialization, and while it is null the "TS" check passes.
     */
    private String mStoreCode = null;
    
    /**
     * Static, so one purchase-in-progress state covers every adapter instance. It is read and
     * written only through the two synchronized accessors below, which share the class lock. The
     * check in requestPurchase and the later set are separate calls, not one atomic step.
     */
    private static boolean IS_PROCESSING_PURCHASE = false;
    private static synchronized boolean getIsProcessingPurchase() {
        return IS_PROCESSING_PURCHASE;
    }
    
    private static synchronized void setIsProcessingPurchase(boolean isProcessing) {
        IS_PROCESSING_PURCHASE = isProcessing;
    }
    
    /**
     * Returns null when the SDK passed no exception, and each callback treats that null as
     * success. Otherwise it scans the InAppExceptionType constants for the first one whose error
     * code equals the exception's code. It maps cancel and forced termination to
     * PURCHASE_USER_CANCELED and insufficient cash to PURCHASE_NOT_ENOUGH_CASH. Every other known
     * code becomes PURCHASE_EXTERNAL_LIBRARY_ERROR. For example, an exception whose code equals
     * USER_CANCEL's code yields a PURCHASE_USER_CANCELED error with no cause attached.
     */
    private GamebaseException getResultError(InAppPurchaseException exception) {
        if (exception == null) {
            return null;
        }
        
        try {
            int errorCode = exception.getErrorCode();
            
            InAppExceptionType errorType = null;
            
            InAppExceptionType[] errorTypes = InAppExceptionType.values();
            // Linear search over all enum constants. If two constants shared a code, the one
            // declared first would win.
            for (InAppExceptionType type : errorTypes) {
                if (type.getErrorCode() == errorCode) {
                    errorType = type;
                    break;
                }
            }
            
            if (errorType != null) {
                if (errorType == InAppExceptionType.USER_CANCEL) {
                    Logger.d(TAG, "User canceled purchase.");
                    return GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_USER_CANCELED);
                } else if (errorType == InAppExceptionType.FORCED_TERMINATION_ERROR) {
                    Logger.d(TAG, "Activity has been forcibly terminated.");
                    return GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_USER_CANCELED);
                } else if (errorType == InAppExceptionType.INAPP_ONGATE_CASH_INSUFFICIENT_ERROR) {
                    Logger.w(TAG, "Ongate cash is insufficient.");
                    return GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_NOT_ENOUGH_CASH);
                } else {
                    Logger.w(TAG, "[InAppPurchaseException] errorType : " + errorType.getMessage() + ", exception : " + exception.getMessage());
                    // The wrapped cause uses the SDK exception's simple class name as its domain
                    // and keeps the SDK's original code, message and exception. Callers can then
                    // read the raw SDK error from the cause.
                    return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR, errorType.getMessage(), 
                                                                   new GamebaseException(InAppPurchaseException.class.getSimpleName(), errorCode, exception.getMessage(), exception));
                }
            } else {
                // A code with no matching constant still produces an error rather than null, so
                // the callers never mistake an unknown failure for success.
                return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR, 
                                                               "There is not defined errorType in the InAppPurchaseErrorType.", exception);
            }
        } catch (Exception e) {
            // Any exception thrown while reading the code or building the mapped error is caught
            // here. It becomes the generic library error, with the original SDK exception
            // attached.
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR, 
                                                           "There is not errorCode in the InAppPurchaseException : " + e.getLocalizedMessage(), exception);
        }
    }
    
        @Override
    public void init() {
        // Only logs the adapter and SDK versions; it registers nothing and changes no state.
        String toastSdkVersion = InAppPurchases.getSdkVersion();
        
        Logger.d(TAG, "Purchase IAP Adapter Version: " + PurchaseAdapterVersion.BUILD);
        Logger.d(TAG, "TOAST Cloud IAP SDK Version: " + toastSdkVersion);
    }
    
    @Override
    public void initializePurchase(@NonNull String serverPhase, boolean isDebug, long appId, @NonNull String storeCode, @NonNull String userId) {
        Logger.d(TAG, "initializePurchase(" + serverPhase + ", " + isDebug + ", " + appId + ", " + storeCode + ", " + userId + ")");

        // Only the exact lowercase strings "alpha" and "beta" select those phases, since a String
        // switch compares with equals. Any other value, including "BETA", falls through to REAL.
        InAppServer phase = InAppServer.REAL;
        switch (serverPhase) {
            case "alpha":
                phase = InAppServer.ALPHA;
                break;

            case "beta":
                phase = InAppServer.BETA;
                break;

            default:
                break;
        }
        // Each setting is registered with the SDK as a global call, not on an instance. A later
        // initializePurchase therefore replaces the earlier registration.
        InAppPurchases.InAppPurchase.registerServerPhase(phase);
        InAppPurchases.InAppPurchase.setDebugMode(isDebug);
        InAppPurchases.InAppPurchase.registerAppId(appId);
        
        try {
            // An empty or null store code skips market registration. A registration failure is
            // logged and swallowed, so the user id below is still registered and the store code is
            // still stored.
            if (!TextUtils.isEmpty(storeCode)) {
                InAppPurchases.InAppPurchase.registerMarketId(storeCode);
            }
        } catch (Exception e) {
            Logger.e(TAG, "[Exception] InAppPurchases.InAppPurchase.registerMarketId(" + storeCode + ") : " + e.getMessage());
        }
        InAppPurchases.InAppPurchase.registerUserId(userId);
        
        // Stored even when empty or when registerMarketId threw. The "TS" check in every request
        // method reads it.
        mStoreCode = storeCode;
    }
    
    /**
     * Purchasing product
     */
    @Override
    public void requestPurchase(@NonNull Activity activity, long productId, @NonNull final PurchaseCallback<PurchasableReceipt> callback) {
        Logger.d(TAG, "requestPurchase(" + productId + ")");
        
        // Rejects a second purchase while the flag is set. This branch leaves the flag untouched,
        // so the earlier purchase still owns it.
        if (getIsProcessingPurchase()) {
            Logger.w(TAG, "Not finished previous purchasing yet.");
            callback.onError(GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING));
            return;
        }
        
        // Checked before the flag is set, so rejecting a "TS" store code never leaves the flag
        // stuck at true.
        if (isStoreCodeIsOneStoreV16()) {
            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                       "Gamebase does not support OneStore v16 and before. Please use the OneStore v17 module.(use the \"iap-onestore-xxx.aar\")"));
            return;
        }

        // Set just before the SDK call. Each branch of the callback below clears it after
        // reporting to the caller.
        setIsProcessingPurchase(true);

        InAppPurchases.InAppPurchase.requestPurchase(activity, productId, new InAppPurchase.PurchaseCallback() {
            @Override
            public void onCallback(JSONObject result, InAppPurchaseException exception) {
                Logger.d(TAG, "requestPurchase.onCallback()");
                
                // An exception takes precedence: if one maps to an error, the result object is
                // ignored even when present.
                GamebaseException error = getResultError(exception);
                if (error != null) {
                    callback.onError(error);
                    // The flag is cleared only after the caller's callback returns. A purchase
                    // started from inside that callback is therefore rejected as still in
                    // progress.
                    setIsProcessingPurchase(false);
                } else {
                    if (result == null) {
                        Logger.w(TAG, "exception/result : null");
                        callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                                                                                 "The 'result(JSONObject)' is null!"));
                        setIsProcessingPurchase(false);
                    } else {
                        Logger.i(TAG, "result : " + result.toString());
                        
                        // An anonymous TypeToken subclass captures the target type at runtime, so
                        // ValueObject.fromJson knows which class to build.
                        Type type = new TypeToken<PurchasableReceipt>() {
                        }.getType();

                        PurchasableReceipt receipt;
                        try {
                            // The SDK's JSONObject is serialized back to a string and parsed again
                            // into the receipt type. Fields with no match in the receipt class are
                            // not carried over by this step.
                            receipt = ValueObject.fromJson(result.toString(), type);
                        } catch (Exception e) {
                            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                                                                                     "Can't parse the JSON data to the PurchasableReceipt instance!"));
                            // Each failing branch clears the flag before returning. Without this,
                            // every later purchase would be rejected as unfinished.
                            setIsProcessingPurchase(false);
                            return;
                        }
                        
                        // On success the receipt goes to the caller first, and only then is the
                        // flag released.
                        callback.onSuccess(receipt);
                        setIsProcessingPurchase(false);
                    }
                }
            }
        });
    }
    
    /**
     * Query purchases that have not been consumed yet.
     */
    @Override
    public void requestItemListOfNotConsumed(@NonNull Activity activity, @NonNull final PurchaseCallback<List<PurchasableReceipt>> callback) {
        // Unlike requestPurchase, this query does not check or set the purchase flag. It can
        // therefore run while a purchase is still in progress.
        Logger.d(TAG, "requestItemListOfNotConsumed()");
        
        if (isStoreCodeIsOneStoreV16()) {
            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                         "Gamebase does not support OneStore v16 and before. Please use the OneStore v17 module.(use the \"iap-onestore-xxx.aar\")"));
            return;
        }
        
        InAppPurchases.InAppPurchase.queryPurchases(activity, new InAppPurchase.PurchaseListCallback() {
            @Override
            public void onCallback(JSONArray result, InAppPurchaseException exception) {
                Logger.d(TAG, "requestItemListOfNotConsumed.onCallback()");
                
                // Same error mapping as the purchase path. A user cancel or any SDK failure
                // reaches the caller through onError, and result is not examined.
                GamebaseException error = getResultError(exception);
                if (error != null) {
                    callback.onError(error);
                } else {
                    if (result == null) {
                        Logger.w(TAG, "exception/result : null");
                        callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                                                                                 "The 'result(JSONArray)' is null!"));
                    } else {
                        Logger.i(TAG, "result : " + result.toString());
                        
                        // The list TypeToken keeps the element type, so each array entry is parsed
                        // as a PurchasableReceipt and not as a generic map.
                        Type type = new TypeToken<List<PurchasableReceipt>>() {
                        }.getType();

                        List<PurchasableReceipt> list;
                        
                        try {
                            // An empty JSON array parses to an empty list and is reported through
                            // onSuccess, not as an error.
                            list = ValueObject.fromJson(result.toString(), type);
                        } catch (Exception e) {
                            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                                                                                     "Can't parse the JSON data to the list of the 'PurchasableReceipt' instance!"));
                            return;
                        }
                        
                        callback.onSuccess(list);
                    }
                }
            }
        });
    }
    
    /**
     * Process incomplete purchases again.
     */
    @Override
    public void requestRetryTransaction(@NonNull Activity activity, @NonNull final PurchaseCallback<PurchasableRetryTransactionResult> callback) {
        // Hands incomplete purchases to the SDK's reprocessing call. The SDK's summary JSON is
        // parsed into a PurchasableRetryTransactionResult; this method does not touch the purchase
        // flag.
        Logger.d(TAG, "requestRetryTransaction()");

        if (isStoreCodeIsOneStoreV16()) {
            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR, 
                        "Gamebase does not support OneStore v16 and before. Please use the OneStore v17 module.(use the \"iap-onestore-xxx.aar\")"));
            return;
        }
        
        InAppPurchases.InAppPurchase.processesIncompletePurchases(activity, new InAppPurchase.IncompletePurchasesCallback() {
            @Override
            public void onCallback(JSONObject result, InAppPurchaseException exception) {
                Logger.d(TAG, "requestRetryTransaction.onCallback()");
                
                // A failure of the retry itself is reported only through onError. No partial
                // result is parsed in that case.
                GamebaseException error = getResultError(exception);
                if (error != null) {
                    callback.onError(error);
                } else {
                    if (result == null) {
                        Logger.w(TAG, "exception/result : null");
                        callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                                                                                 "The 'result(JSONObject)' is null!"));
                    } else {
                        Logger.i(TAG, "result : " + result.toString());
                        
                        Type type = new TypeToken<PurchasableRetryTransactionResult>() {
                        }.getType();

                        PurchasableRetryTransactionResult receipt;
                        try {
                            // The whole result object must parse into the retry-result type, or
                            // the caller gets the parse error instead.
                            receipt = ValueObject.fromJson(result.toString(), type);
                        } catch (Exception e) {
                            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                                                                                     "Can't parse the JSON data to the PurchasableRetryTransactionResult instance!"));
                            return;
                        }
                        
                        callback.onSuccess(receipt);
                    }
                }
            }
        });
    }
    
    /**
     * Request a product to view detailed info of products from store server.
     */
    @Override
    public void requestItemListPurchasable(@NonNull Activity activity, @NonNull final PurchaseCallback<List<PurchasableItem>> callback) {
        // Uses the same SDK queryItems call as requestItemListAtMarketConsole, so both methods
        // deliver the same kind of list.
        Logger.d(TAG, "requestItemListPurchasable()");
        
        if (isStoreCodeIsOneStoreV16()) {
            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR, 
                        "Gamebase does not support OneStore v16 and before. Please use the OneStore v17 module.(use the \"iap-onestore-xxx.aar\")"));
            return;
        }
        
        // Only exceptions thrown while starting the query are caught here, and they are printed
        // and nothing more. In that case the caller's callback receives no call at all.
        try {
            InAppPurchases.InAppPurchase.queryItems(activity, new InAppPurchase.ItemListCallback() {
                @Override
                public void onCallback(JSONArray result, InAppPurchaseException exception) {
                    Logger.d(TAG, "requestItemListPurchasable.onCallback()");
                    
                    // Errors raised inside the SDK's callback are not covered by the outer try.
                    // They reach the caller through getResultError in the usual way.
                    GamebaseException error = getResultError(exception);
                    if (error != null) {
                        callback.onError(error);
                    } else {
                        if (result == null) {
                            Logger.w(TAG, "exception/result : null");
                            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                                                                                     "The 'result(JSONArray)' is null!"));
                        } else {
                            Logger.i(TAG, "result : " + result.toString());
                            
                            Type type = new TypeToken<List<PurchasableItem>>() {
                            }.getType();

                            List<PurchasableItem> list;
                            
                            try {
                                // Each array entry must match PurchasableItem, or the whole list
                                // is rejected with a single parse error.
                                list = ValueObject.fromJson(result.toString(), type);
                            } catch (Exception e) {
                                callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                                                                                         "Can't parse the JSON data to the list of the 'PurchasableItem' instance!"));
                                return;
                            }
    
                            callback.onSuccess(list);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request the list of items registered at the IAP console.
     */
    @Override
    public void requestItemListAtIAPConsole(@NonNull Activity activity, @NonNull final PurchaseCallback<List<PurchasableItem>> callback) {
        // Queries the item list through the SDK's queryTCConsoleItems call, unlike the two methods
        // that use queryItems. The callback handling is otherwise identical.
        Logger.d(TAG, "requestItemListAtIAPConsole()");
        
        if (isStoreCodeIsOneStoreV16()) {
            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR, 
                        "Gamebase does not support OneStore v16 and before. Please use the OneStore v17 module.(use the \"iap-onestore-xxx.aar\")"));
            return;
        }

        InAppPurchases.InAppPurchase.queryTCConsoleItems(activity, new InAppPurchase.ItemListCallback() {
            @Override
            public void onCallback(JSONArray result, InAppPurchaseException exception) {
                Logger.d(TAG, "requestItemListAtIAPConsole.onCallback()");
                
                // The console query reports failures through the same error mapping as every other
                // request.
                GamebaseException error = getResultError(exception);
                if (error != null) {
                    callback.onError(error);
                } else {
                    if (result == null) {
                        Logger.w(TAG, "exception/result : null");
                        callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                                                                                 "The 'result(JSONArray)' is null!"));
                    } else {
                        Logger.i(TAG, "result : " + result.toString());
                        
                        Type type = new TypeToken<List<PurchasableItem>>() {
                        }.getType();
                        
                        List<PurchasableItem> list;
                        
                        try {
                            // The console's item JSON is parsed into the same PurchasableItem list
                            // type used for store items.
                            list = ValueObject.fromJson(result.toString(), type);
                        } catch (Exception e) {
                            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                                                                                     "Can't parse the JSON data to the list of the 'PurchasableItem' instance!"));
                            return;
                        }
                        
                        callback.onSuccess(list);
                    }
                }
            }
        });
    }

    /**
     * Request a product to view detailed info of products from store server.
     */
    @Override
    public void requestItemListAtMarketConsole(@NonNull Activity activity, @NonNull final PurchaseCallback<List<PurchasableItem>> callback) {
        // Same SDK queryItems call as requestItemListPurchasable. Here the call is not wrapped in
        // a try block, so an exception thrown while starting it propagates to the caller.
        Logger.d(TAG, "requestItemListAtMarketConsole()");
        
        if (isStoreCodeIsOneStoreV16()) {
            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR, 
                        "Gamebase does not support OneStore v16 and before. Please use the OneStore v17 module.(use the \"iap-onestore-xxx.aar\")"));
            return;
        }
        
        InAppPurchases.InAppPurchase.queryItems(activity, new InAppPurchase.ItemListCallback() {
            @Override
            public void onCallback(JSONArray result, InAppPurchaseException exception) {
                Logger.d(TAG, "requestItemListAtMarketConsole.onCallback()");
                
                // An SDK exception short-circuits parsing; the caller gets onError and no list.
                GamebaseException error = getResultError(exception);
                if (error != null) {
                    callback.onError(error);
                } else {
                    if (result == null) {
                        Logger.w(TAG, "exception/result : null");
                        callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                                                                                 "The 'result(JSONArray)' is null!"));
                    } else {
                        Logger.i(TAG, "result : " + result.toString());
                        
                        Type type = new TypeToken<List<PurchasableItem>>() {
                        }.getType();

                        List<PurchasableItem> list;
                        
                        try {
                            // An unparsable entry fails the whole list; no partial list is
                            // delivered.
                            list = ValueObject.fromJson(result.toString(), type);
                        } catch (Exception e) {
                            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                                                                                     "Can't parse the JSON data to the list of the 'PurchasableItem' instance!"));
                            return;
                        }

                        callback.onSuccess(list);
                    }
                }
            }
        });
    }
    
    /**
     * True only for the code "TS" in any letter case, such as "ts" or "Ts". A null store code,
     * meaning initializePurchase has not stored one yet, returns false, so requests proceed.
     */
    private boolean isStoreCodeIsOneStoreV16() {
        return (mStoreCode != null && mStoreCode.equalsIgnoreCase("TS"));
    }
}
