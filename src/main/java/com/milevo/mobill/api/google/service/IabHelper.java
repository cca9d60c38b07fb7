/*
 * Wraps the binder of Google Play's billing service. startSetup binds and checks support, and only
 * then can queryInventory, launchPurchaseFlow and consumeAsync call the service. The asynchronous
 * operations share the asyncOperation slot: startAsync claims it, finishAsync frees it, and a
 * second claim throws InProgressException. Inventory queries and consumption run on a new thread
 * and post their listener call to the main looper. The purchase flow ends in handleActivityResult,
 * which the owning activity must call with its results. dispose unbinds the service and resets the
 * state.
 */
package com.milevo.mobill.api.google.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.milevo.mobill.api.google.model.Purchase;
import com.milevo.mobill.api.google.model.SkuDetails;
import com.milevo.mobill.api.google.util.IabException;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Talks to Google Play's in-app billing service (version 3 of its API) for in-app items: setup,
 * inventory, the purchase screen and consumption. One asynchronous operation runs at a time.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    /**
     * Passed on every service call; setup checks support for this version with in-app items.
     */
    private static final int API_VERSION = 3;
    /**
     * Every call here uses this item type, so subscriptions are never queried or bought.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Bundle and Intent keys of the billing service's API; they must match the service's spelling
     * exactly.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";

    /**
     * The negative codes belong to this helper, so they never collide with the service's own
     * codes, 0 to 8 in getResponseDesc.
     */
    private static final int REMOTE_EXCEPTION = -1000;
    private static final int BAD_RESPONSE = -1001;
    private static final int SEND_INTENT_FAILED = -1003;
    private static final int USER_CANCELLED = -1005;
    private static final int UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int MISSING_TOKEN = -1007;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    private final Context context;
    /**
     * The threaded operations post their listener calls here, so those listeners run on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set on connect and cleared on disconnect or dispose. Every service call here reads it, so
     * setup must have connected first.
     */
    private IInAppBillingService service;
    private ServiceConnection connection;
    private boolean setupDone;
    private boolean debugLogging;
    /**
     * Name of the running operation, or null when idle. It is only read and written inside the
     * synchronized startAsync and finishAsync.
     */
    private String asyncOperation;
    /**
     * Remembered so handleActivityResult can tell the purchase screen's result from other activity
     * results.
     */
    private int purchaseRequestCode;
    /**
     * Set only while a purchase screen is open; it is cleared once the flow ends or fails.
     */
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Activity activity) {
        // Holding the application context ties the service binding to the app rather than to the
        // activity passed in.
        context = activity.getApplicationContext();
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Binds to the Play billing service and checks that it supports in-app items. The listener
     * gets response 3 when no such service is on the device.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // After a success a second call throws. A failed setup, or a dispose, leaves setupDone
        // false, so setup can run again.
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                try {
                    // A 0 means in-app billing is supported, and setupDone is set only then. Any
                    // other code reaches the listener unchanged.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    setupDone = response == 0;
                    listener.onIabSetupFinished(new IabResult(response, setupDone ? "Setup successful." : "In-app billing is not supported."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(REMOTE_EXCEPTION, "Remote exception while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        // Service intents must be explicit, so the package is set.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Either failure reports code 3 ("Billing unavailable") and leaves connection null, so
        // dispose will not try to unbind.
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                || !context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
        }
    }

    /**
     * The purchases the user owns and, when asked, the details of these SKUs and of moreSkus.
     * Blocks on the billing service.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        Inventory inventory = new Inventory();
        String packageName = context.getPackageName();
        // LinkedHashSet keeps first-seen order and drops repeats when owned SKUs and moreSkus
        // overlap.
        Set<String> skus = new LinkedHashSet<>();
        try {
            String continuationToken = null;
            // Owned purchases come in pages. Each reply's continuation token is sent back until it
            // is null or empty, and TextUtils.isEmpty covers both cases.
            do {
                Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continuationToken);
                int response = owned.getInt(RESPONSE_CODE);
                if (response != 0) {
                    throw new IabException(response, "Error querying owned items.");
                }
                List<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                List<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                // The data list and the signature list are parallel: entry i of one belongs with
                // entry i of the other.
                for (int i = 0; i < data.size(); i++) {
                    Purchase purchase = new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i));
                    inventory.addPurchase(purchase);
                    skus.add(purchase.getSku());
                }
                continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
            } while (!TextUtils.isEmpty(continuationToken));

            // Details are asked for every owned SKU plus moreSkus. For example, owned [a] and
            // moreSkus [b, a] give the query list [a, b].
            if (querySkuDetails) {
                if (moreSkus != null) {
                    skus.addAll(moreSkus);
                }
                Bundle query = new Bundle();
                query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<>(skus));
                Bundle details = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
                int response = details.getInt(RESPONSE_CODE);
                // A non-zero code fails the whole query, even though the purchases were already
                // read.
                if (response != 0) {
                    throw new IabException(response, "Error querying the prices of items.");
                }
                for (String json : details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
                    inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
                }
            }
            logDebug("Inventory: " + inventory.getAllPurchases());
            return inventory;
        } catch (RemoteException e) {
            throw new IabException(REMOTE_EXCEPTION, "Remote exception while querying the inventory.", e);
        } catch (JSONException e) {
            throw new IabException(BAD_RESPONSE, "Bad JSON in the inventory.", e);
        }
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) throws InProgressException {
        // Throws on the caller's thread, before any thread starts, when another operation is
        // running.
        startAsync("queryInventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as a success and is replaced by the exception's result. On failure the
                // listener gets a null inventory.
                IabResult result = new IabResult(0, "Inventory queried.");
                Inventory inventory = null;
                try {
                    inventory = queryInventory(querySkuDetails, moreSkus);
                } catch (IabException e) {
                    result = e.getResult();
                }
                // Freed before the post, so the listener can start the next operation, such as
                // consumeAsync, without an InProgressException.
                finishAsync();
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Opens Play's purchase screen for the SKU; its answer comes back through
     * {@link #handleActivityResult(int, int, Intent)} with the request code.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws InProgressException {
        // The slot stays claimed while the purchase screen is open. Only handleActivityResult or
        // an early failure below frees it.
        startAsync("launchPurchaseFlow");
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buy.getInt(RESPONSE_CODE);
            // A non-zero code, for example 7 (item already owned), frees the slot and reaches the
            // listener at once, with no screen shown.
            if (response != 0) {
                finishAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buy.getParcelable(RESPONSE_BUY_INTENT);
            // Both are stored before the screen starts, so its result can be matched whenever it
            // arrives.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            // The screen's result goes to the activity's onActivityResult with requestCode, and
            // the activity must pass it to handleActivityResult.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Only this failure path comes after the listener was stored, so only it has to clear
            // the listener.
            purchaseListener = null;
            finishAsync();
            listener.onIabPurchaseFinished(new IabResult(SEND_INTENT_FAILED, "Failed to send the purchase intent."), null);
        } catch (RemoteException e) {
            finishAsync();
            listener.onIabPurchaseFinished(new IabResult(REMOTE_EXCEPTION, "Remote exception while starting the purchase."), null);
        }
    }

    /**
     * Finishes the purchase flow with the purchase screen's answer; false when the result is not
     * that screen's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or with no purchase pending, return false so the
        // caller handles them. A repeated delivery also returns false, because the listener is
        // already cleared.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // The listener and the slot are cleared before any listener call, so the listener may
        // start a new purchase.
        purchaseListener = null;
        finishAsync();

        // Cancel is tested before data, so a cancel with no data is still reported as
        // USER_CANCELLED.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(USER_CANCELLED, "User canceled."), null);
        } else if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(BAD_RESPONSE, "No data in the purchase result."), null);
        } else if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase result."), null);
        } else if (data.getIntExtra(RESPONSE_CODE, 0) != 0) {
            listener.onIabPurchaseFinished(new IabResult(data.getIntExtra(RESPONSE_CODE, 0), "Problem purchasing item."), null);
        } else {
            try {
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
                        data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
                listener.onIabPurchaseFinished(new IabResult(0, "Purchase successful."), purchase);
            } catch (JSONException | NullPointerException e) {
                listener.onIabPurchaseFinished(new IabResult(BAD_RESPONSE, "Bad purchase data."), null);
            }
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, final OnConsumeFinishedListener listener) throws InProgressException {
        // The single purchase becomes a one-item list, and index 0 of each result list is handed
        // back.
        consumeAsync(Collections.singletonList(purchase), new OnConsumeMultiFinishedListener() {
            @Override
            public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                listener.onConsumeFinished(purchases.get(0), results.get(0));
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) throws InProgressException {
        // Claims the slot for the whole batch, so nothing else can start until every purchase has
        // been tried.
        startAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<IabResult> results = new ArrayList<>();
                // One result per purchase, in the same order. A failure on one purchase does not
                // stop the rest.
                for (Purchase purchase : purchases) {
                    results.add(consume(purchase));
                }
                // Freed before the post, for the same reason as in queryInventoryAsync.
                finishAsync();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeMultiFinished(purchases, results);
                    }
                });
            }
        }).start();
    }

    private IabResult consume(Purchase purchase) {
        // A null purchase, or one with an empty token, gives MISSING_TOKEN without calling the
        // service.
        if (purchase == null || TextUtils.isEmpty(purchase.getToken())) {
            return new IabResult(MISSING_TOKEN, "The purchase has no token.");
        }
        try {
            // The service's code is returned unchanged: 0 means consumed, and for example 8 means
            // the item is not owned.
            int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
            return new IabResult(response, response == 0 ? "Consumed " + purchase.getSku() : "Error consuming " + purchase.getSku());
        } catch (RemoteException e) {
            return new IabResult(REMOTE_EXCEPTION, "Remote exception while consuming.");
        }
    }

    public void dispose() {
        // Unbinds only when a binding was made. Resetting setupDone lets startSetup run again.
        if (connection != null) {
            context.unbindService(connection);
        }
        connection = null;
        service = null;
        setupDone = false;
        purchaseListener = null;
    }

    /**
     * Codes 0 to 8 are the service's own and the negative codes are this helper's. Any other code
     * gives "Unknown response" followed by the number.
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case 0: return "OK";
            case 1: return "User canceled";
            case 2: return "Service unavailable";
            case 3: return "Billing unavailable";
            case 4: return "Item unavailable";
            case 5: return "Developer error";
            case 6: return "Error";
            case 7: return "Item already owned";
            case 8: return "Item not owned";
            case REMOTE_EXCEPTION: return "Remote exception";
            case BAD_RESPONSE: return "Bad response";
            case SEND_INTENT_FAILED: return "Send intent failed";
            case USER_CANCELLED: return "User cancelled";
            case UNKNOWN_PURCHASE_RESPONSE: return "Unknown purchase response";
            case MISSING_TOKEN: return "Missing token";
            default: return "Unknown response " + code;
        }
    }

    /**
     * Synchronized, so two threads cannot both see the slot empty and both claim it.
     */
    private synchronized void startAsync(String operation) throws InProgressException {
        if (asyncOperation != null) {
            throw new InProgressException("Can't start " + operation + " while " + asyncOperation + " is in progress.");
        }
        asyncOperation = operation;
    }

    private synchronized void finishAsync() {
        asyncOperation = null;
    }

    /**
     * Logging is off unless enableDebugLogging(true) was called.
     */
    private void logDebug(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }
}
