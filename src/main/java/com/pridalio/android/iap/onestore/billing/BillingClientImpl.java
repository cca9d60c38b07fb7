/*
 * Puts the abstract billing client on top of an OneStoreHelper. Every public operation first makes
 * sure the helper is connected, then makes one helper call and turns the helper's listener events
 * into a single BillingResult for the caller's callback. Connection state lives in the connected
 * flag: the helper's connection listener and disconnect() update it, and ensureConnected reads it
 * to decide between answering at once and starting a fresh connect. Purchase and update flows open
 * an activity, so they also store their request code and callback in fields that onActivityResult
 * later matches against the result the host forwards.
 */
package com.pridalio.android.iap.onestore.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.pridalio.android.iap.onestore.billing.model.BillingResult;
import com.pridalio.android.iap.onestore.billing.helper.OneStoreHelper;
import com.pridalio.android.iap.onestore.billing.model.OneStoreProductDetails;
import com.pridalio.android.iap.onestore.billing.model.OneStorePurchase;
import com.pridalio.android.iap.onestore.billing.launcher.OneStoreLauncher;
import com.pridalio.android.iap.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 원스토어 헬퍼를 사용하는 {@link BillingClient}의 구현 클래스입니다.
 */
class BillingClientImpl extends BillingClient {

    /**
     * Passed unchanged as the first argument of every helper request made by this class, so all
     * operations share one fixed request type.
     */
    private static final int IN_APP_REQUEST_TYPE = 5;

    // Connection

    @NonNull
    private OneStoreHelper billingHelper;
    /**
     * True only between the helper's onConnected and the next onDisconnected or disconnect(). A
     * need-update answer during connect leaves it false, so the next operation tries to connect
     * again.
     */
    private boolean connected;

    /**
     * The helper is built once per client from the given context and reused across reconnects,
     * because connect() only disconnects and reconnects it and never replaces it.
     */
    BillingClientImpl(@NonNull Context context) {
        this.billingHelper = new OneStoreHelper(context);
    }

    private boolean isConnected() {
        return connected;
    }

    /**
     * 원스토어 설치를 요청합니다.
     *
     * @param activity UI를 호출하는 액티비티
     */
    @Override
    public void launchInstaller(@NonNull final Activity activity) {
        // Posts the launch to the UI thread, so this method may be called from any thread and
        // returns before the installer is started.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OneStoreLauncher.launchInstaller(activity);
            }
        });
    }

    /**
     * 빌링 서비스의 초기화를 수행합니다. 콜백 메서드로 결과를 전달합니다.
     *
     * @param callback 빌링 초기화를 수행하면서 호출되는 콜백 메서드를 정의한 인터페이스
     */
    @Override
    public void setup(@NonNull final SetupCallback callback) {
        // Unlike ensureConnected, setup ignores the connected flag and always runs connect(),
        // which drops any existing connection first, so calling setup twice reconnects.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connect(new ConnectCallback() {
                    @Override
                    public void onResult(@NonNull BillingResult result) {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * 인앱 결제를 사용하기 위하여 원스토어 서비스와 연결합니다. 기존 연결은 먼저 해지합니다.
     *
     * @param callback 원스토어 서비스의 연결 결과를 전달하는 콜백 메서드를 정의한 인터페이스
     */
    @UiThread
    private void connect(@NonNull final ConnectCallback callback) {
        // onConnected and onNeedUpdate report to the callback, while onDisconnected only clears
        // the flag. A connection lost later therefore produces no callback, and the next operation
        // reconnects through ensureConnected.
        OneStoreHelper.ConnectionListener connectionListener = new OneStoreHelper.ConnectionListener() {
            @Override
            public void onConnected() {
                connected = true;
                callback.onResult(BillingResult.RESULT_OK);
            }

            @Override
            public void onDisconnected() {
                connected = false;
            }

            @Override
            public void onNeedUpdate() {
                callback.onResult(BillingResult.RESULT_NEED_UPDATE);
            }
        };
        // Disconnecting first resets the flag and asks the helper to drop any previous connection.
        // This way a stale true flag cannot answer ensureConnected while the new connect is still
        // pending.
        disconnect();
        billingHelper.connect(connectionListener);
    }

    /**
     * 원스토어 서비스와의 연결을 해지합니다.
     */
    @Override
    public void disconnect() {
        // Also runs at the start of every connect(), including the first, so the helper's
        // disconnect is reached even when no connection exists yet.
        billingHelper.disconnect();
        connected = false;
    }

    /**
     * Internal result of ensureConnected: RESULT_OK when already connected, otherwise whatever
     * connect() reported.
     */
    private interface CheckCallback {
        void onResult(@NonNull BillingResult result);
    }

    /**
     * 원스토어 서비스와 연결한 후 빌링 사용 가능 여부의 확인 결과를 전달합니다.
     *
     * @param callback 빌링 사용 가능 여부를 확인하면서 호출되는 콜백 메서드를 정의한 인터페이스
     */
    @Override
    public void checkReady(@NonNull final ReadyCallback callback) {
        ensureConnected(new CheckCallback() {
            @Override
            public void onResult(@NonNull BillingResult result) {
                // A failed connection is passed on as is, and no support check is made with the
                // helper.
                if (result.isFailure()) {
                    callback.onResult(result);
                } else {
                    checkBillingReady(callback);
                }
            }
        });
    }

    /**
     * 원스토어 서비스에서 빌링 라이브러리를 사용할 수 있는지 확인합니다.
     *
     * @param callback 원스토어 서비스에서 빌링 사용 가능 여부의 결과를 전달하는 콜백 메서드를
     *                 정의한 인터페이스
     */
    private void checkBillingReady(@NonNull final ReadyCallback callback) {
        // Each of the five helper events maps to exactly one callback call. Success becomes
        // RESULT_OK, onResult passes the helper's result through, and the three named problems
        // become their matching BillingResult constants. The other internal methods below use the
        // same mapping.
        OneStoreHelper.ActionListener actionListener = new OneStoreHelper.ActionListener() {
            @Override
            public void onSuccess() {
                callback.onResult(BillingResult.RESULT_OK);
            }

            @Override
            public void onResult(@NonNull BillingResult result) {
                callback.onResult(result);
            }

            @Override
            public void onServiceUnavailable() {
                callback.onResult(BillingResult.RESULT_SERVICE_UNAVAILABLE);
            }

            @Override
            public void onSecurityError() {
                callback.onResult(BillingResult.RESULT_SECURITY_ERROR);
            }

            @Override
            public void onNeedUpdate() {
                callback.onResult(BillingResult.RESULT_NEED_UPDATE);
            }
        };
        // Asks the helper whether billing is supported for the fixed request type; the answer
        // arrives only through actionListener.
        billingHelper.checkBillingSupported(IN_APP_REQUEST_TYPE, actionListener);
    }

    /**
     * 빌링 버전에 대한 업데이트를 수행합니다.
     *
     * @param activity UI를 호출하는 액티비티
     * @param callback 빌링 버전에 대한 업데이트를 수행하면서 호출되는 콜백 메서드를 정의한 인터페이스
     */
    @Override
    public void launchUpdateFlow(@NonNull final Activity activity,
                                 final int requestCode, @NonNull final UpdateFlowCallback callback) {
        // Same connect-then-act pattern as checkReady: a connect failure reaches the caller
        // directly and the update flow is never started.
        ensureConnected(new CheckCallback() {
            @Override
            public void onResult(@NonNull BillingResult result) {
                if (result.isFailure()) {
                    callback.onResult(result);
                } else {
                    launchUpdateFlowInternal(activity, requestCode, callback);
                }
            }
        });
    }

    private void launchUpdateFlowInternal(@NonNull final Activity activity,
                                          final int requestCode, @NonNull final UpdateFlowCallback callback) {
        OneStoreHelper.ActivityActionListener actionListener = new OneStoreHelper.ActivityActionListener() {
            @Override
            public void onSuccess() {
                callback.onResult(BillingResult.RESULT_OK);
            }

            @Override
            public void onResult(@NonNull BillingResult result) {
                callback.onResult(result);
            }

            @Override
            public void onServiceUnavailable() {
                callback.onResult(BillingResult.RESULT_SERVICE_UNAVAILABLE);
            }

            @Override
            public void onSecurityError() {
                callback.onResult(BillingResult.RESULT_SECURITY_ERROR);
            }

            @Override
            public void onNeedUpdate() {
                callback.onResult(BillingResult.RESULT_NEED_UPDATE);
            }
        };
        // The callback and request code are stored before the helper launches the activity so that
        // onActivityResult can recognise the returning result. A later update flow overwrites
        // both, so only the latest one can be matched.
        activityCallback = callback;
        activityRequestCode = requestCode;
        billingHelper.launchUpdateFlow(IN_APP_REQUEST_TYPE, activity, requestCode, actionListener);
    }

    /**
     * 결제 창을 호출하여 결제를 요청합니다.
     * 처리 결과는 {@link PurchaseFlowCallback}을 통해 전달됩니다.
     *
     * @param activity 결제 창을 호출하는 {@link Activity}
     * @param params 결제를 요청하기 위한 파라미터를 포함하고 있는 {@link PurchaseParams}
     * @param requestCode 결제 결과 처리에서 결과를 식별하기 위한 요청번호
     * @param callback 결제 결과를 전달하는 콜백 메서드를 정의한 인터페이스
     */
    @Override
    public void purchaseProduct(@NonNull final Activity activity,
                                @NonNull final PurchaseParams params,
                                final int requestCode,
                                @NonNull final PurchaseFlowCallback callback) {
        ensureConnected(new CheckCallback() {
            @Override
            public void onResult(@NonNull BillingResult result) {
                if (result.isFailure()) {
                    callback.onResult(result, null);
                } else {
                    purchaseProductInternal(activity, params, requestCode, callback);
                }
            }
        });
    }

    private void purchaseProductInternal(@NonNull final Activity activity,
                                         @NonNull final PurchaseParams params,
                                         final int requestCode,
                                         @NonNull final PurchaseFlowCallback callback) {
        // Only onSuccess carries a purchase; every other outcome reports null, as the
        // PurchaseFlowCallback contract requires.
        OneStoreHelper.PurchaseListener purchaseListener = new OneStoreHelper.PurchaseListener() {
            @Override
            public void onSuccess(@NonNull OneStorePurchase purchase) {
                callback.onResult(BillingResult.RESULT_OK, purchase);
            }

            @Override
            public void onResult(@NonNull BillingResult result) {
                callback.onResult(result, null);
            }

            @Override
            public void onServiceUnavailable() {
                callback.onResult(BillingResult.RESULT_SERVICE_UNAVAILABLE, null);
            }

            @Override
            public void onSecurityError() {
                callback.onResult(BillingResult.RESULT_SECURITY_ERROR, null);
            }

            @Override
            public void onNeedUpdate() {
                callback.onResult(BillingResult.RESULT_NEED_UPDATE, null);
            }
        };
        // Stored before launching for onActivityResult, as in the update flow. A new purchase
        // replaces the stored callback and code of any earlier one.
        purchaseCallback = callback;
        purchaseRequestCode = requestCode;
        // After the product ID come an empty string, the product type, the developer payload with
        // null replaced by an empty string, another empty string, and false. For example, a
        // payload left unset on PurchaseParams.Builder reaches the helper as "".
        billingHelper.purchase(IN_APP_REQUEST_TYPE, activity, requestCode,
                params.getProductId(), "", params.getProductType(),
                params.getDeveloperPayload() != null ? params.getDeveloperPayload() : "",
                "",
                false,
                purchaseListener);
    }

    // Query

    /**
     * 다수의 구매 정보를 요청하는 메서드입니다.
     *
     * @param productType 구매 정보를 조회하기 위한 상품 유형
     * @param callback 구매 정보를 전달하는 콜백 메서드를 정의한 인터페이스
     */
    @Override
    public void queryPurchases(@NonNull final String productType,
                               @NonNull final PurchasesCallback callback) {
        ensureConnected(new CheckCallback() {
            @Override
            public void onResult(@NonNull BillingResult result) {
                if (result.isFailure()) {
                    callback.onResult(result, null);
                } else {
                    queryPurchasesInternal(productType, callback);
                }
            }
        });
    }

    private void queryPurchasesInternal(@NonNull final String productType,
                                        @NonNull final PurchasesCallback callback) {
        // onSuccess also receives a continuation token, which this listener drops, so callers get
        // only the list returned by this single helper call.
        OneStoreHelper.PurchasesListener purchasesListener = new OneStoreHelper.PurchasesListener() {
            @Override
            public void onSuccess(@NonNull List<OneStorePurchase> purchases,
                                  @NonNull String continuationToken) {
                callback.onResult(BillingResult.RESULT_OK, purchases);
            }

            @Override
            public void onResult(@NonNull BillingResult result) {
                callback.onResult(result, null);
            }

            @Override
            public void onServiceUnavailable() {
                callback.onResult(BillingResult.RESULT_SERVICE_UNAVAILABLE, null);
            }

            @Override
            public void onSecurityError() {
                callback.onResult(BillingResult.RESULT_SECURITY_ERROR, null);
            }

            @Override
            public void onNeedUpdate() {
                callback.onResult(BillingResult.RESULT_NEED_UPDATE, null);
            }
        };
        // The caller's productType is forwarded without checks; only the fixed request type is
        // added.
        billingHelper.queryPurchases(IN_APP_REQUEST_TYPE, productType, purchasesListener);
    }

    /**
     * 아이템의 상세 정보를 조회합니다. 처리 결과는 결과 콜백({@link ProductDetailsCallback})에 전달됩니다.
     *
     * @param query 아이템 조회에 필요한 파라미터를 포함하고 있는 {@link ProductQuery}
     * @param callback 아이템 정보를 전달하는 콜백 메서드를 정의한 인터페이스
     */
    @Override
    public void queryProductDetails(@NonNull final ProductQuery query,
                                    @NonNull final ProductDetailsCallback callback) {
        ensureConnected(new CheckCallback() {
            @Override
            public void onResult(@NonNull BillingResult result) {
                if (result.isFailure()) {
                    callback.onResult(result, null);
                } else {
                    queryProductDetailsInternal(query, callback);
                }
            }
        });
    }

    private void queryProductDetailsInternal(@NonNull ProductQuery query,
                                             @NonNull final ProductDetailsCallback callback) {
        OneStoreHelper.ProductDetailsListener productDetailsListener = new OneStoreHelper.ProductDetailsListener() {
            @Override
            public void onSuccess(@NonNull List<OneStoreProductDetails> productDetailsList) {
                callback.onResult(BillingResult.RESULT_OK, productDetailsList);
            }

            @Override
            public void onResult(@NonNull BillingResult result) {
                callback.onResult(result, null);
            }

            @Override
            public void onServiceUnavailable() {
                callback.onResult(BillingResult.RESULT_SERVICE_UNAVAILABLE, null);
            }

            @Override
            public void onSecurityError() {
                callback.onResult(BillingResult.RESULT_SECURITY_ERROR, null);
            }

            @Override
            public void onNeedUpdate() {
                callback.onResult(BillingResult.RESULT_NEED_UPDATE, null);
            }
        };
        // The ids are copied into a new ArrayList before being handed to the helper, so the helper
        // works on its own list rather than the caller's. getProductIds() is non-null for queries
        // made through ProductQuery.Builder, whose build() rejects a null list.
        ArrayList<String> productIds = new ArrayList<>(query.getProductIds());
        billingHelper.queryProductDetails(IN_APP_REQUEST_TYPE,
                productIds,
                query.getProductType(),
                productDetailsListener);
    }

    /**
     * 결제를 성공한 소비성 아이템에 대해서 소비 처리를 요청합니다. 소비 처리에 결과는
     * {@link PurchaseCallback}을 통해 전달됩니다.
     *
     * @param purchase 결제 정보
     * @param callback 소비 처리 결과를 전달하는 콜백 메서드를 정의한 인터페이스
     */
    @Override
    public void consumePurchase(@NonNull final OneStorePurchase purchase,
                                @NonNull final PurchaseCallback callback) {
        ensureConnected(new CheckCallback() {
            @Override
            public void onResult(@NonNull BillingResult result) {
                if (result.isFailure()) {
                    callback.onResult(result, null);
                } else {
                    consumePurchaseInternal(purchase, callback);
                }
            }
        });
    }

    private void consumePurchaseInternal(@NonNull final OneStorePurchase purchase,
                                         @NonNull final PurchaseCallback callback) {
        OneStoreHelper.PurchaseConsumeListener purchaseConsumeListener = new OneStoreHelper.PurchaseConsumeListener() {
            @Override
            public void onSuccess(@NonNull OneStorePurchase consumedPurchase) {
                // Success reports the consumed purchase returned by the helper, not the purchase
                // object that was passed in.
                callback.onResult(BillingResult.RESULT_OK, consumedPurchase);
            }

            @Override
            public void onResult(@NonNull BillingResult result) {
                callback.onResult(result, null);
            }

            @Override
            public void onServiceUnavailable() {
                callback.onResult(BillingResult.RESULT_SERVICE_UNAVAILABLE, null);
            }

            @Override
            public void onSecurityError() {
                callback.onResult(BillingResult.RESULT_SECURITY_ERROR, null);
            }

            @Override
            public void onNeedUpdate() {
                callback.onResult(BillingResult.RESULT_NEED_UPDATE, null);
            }
        };
        billingHelper.consumePurchase(IN_APP_REQUEST_TYPE, purchase, purchaseConsumeListener);
    }

    /**
     * Both request codes stay 0 until a flow stores one. A match also needs a non-null callback,
     * so a result with code 0 is not claimed before any flow has begun.
     */
    private int purchaseRequestCode;
    private int activityRequestCode;
    @Nullable
    private UpdateFlowCallback activityCallback;
    @Nullable
    private PurchaseFlowCallback purchaseCallback;

    /**
     * 액티비티 결과를 전달받아 결제 또는 업데이트 요청의 결과를 처리합니다.
     *
     * @param requestCode 요청번호
     * @param resultCode 결과 코드
     * @param data 결과 데이터
     * @return 처리 결과, 이 클라이언트의 요청이 아닌 경우는 {@code false}
     */
    @Override
    @UiThread
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase branch is checked first, so if the purchase and update flows share a
        // request code while both callbacks are set, the purchase flow takes the result.
        if (requestCode == purchaseRequestCode && purchaseCallback != null) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the helper's handlePurchaseResult decides the returned value, and
                // this branch returns without clearing purchaseCallback.
                return billingHelper.handlePurchaseResult(data);
            }

            // 결제 취소
            if (resultCode == Activity.RESULT_CANCELED) {
                purchaseCallback.onResult(BillingResult.RESULT_USER_CANCELED, null);
            }

            // Reached for RESULT_CANCELED and for any other non-OK code. Those other codes get no
            // callback, yet the stored callback is still cleared and the result is reported as
            // handled with true.
            purchaseCallback = null;
            return true;
        } else if (requestCode == activityRequestCode && activityCallback != null) {
            if (resultCode == Activity.RESULT_OK) {
                // As in the purchase branch, the helper's handleUpdateResult decides the return
                // value and activityCallback is left set.
                return billingHelper.handleUpdateResult(data);
            }

            // 업데이트 취소
            if (resultCode == Activity.RESULT_CANCELED) {
                activityCallback.onResult(BillingResult.RESULT_USER_CANCELED);
            }

            // Mirrors the purchase branch: a canceled update reports RESULT_USER_CANCELED, other
            // non-OK codes report nothing, and both clear the stored callback.
            activityCallback = null;
            return true;
        }

        // False tells the host that the result belongs to neither pending flow, for example
        // request code 7 when the stored codes are 1 and 2.
        return false;
    }

    private void ensureConnected(@NonNull final CheckCallback callback) {
        // connect() is annotated @UiThread and is reached from here, so the flag check and the
        // start of connect run together in one task posted to the UI thread.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When already connected, the caller gets RESULT_OK without any call to the
                // helper, so the operation proceeds right away in the same posted task.
                if (isConnected()) {
                    callback.onResult(BillingResult.RESULT_OK);
                } else {
                    connect(new ConnectCallback() {
                        @Override
                        public void onResult(@NonNull BillingResult result) {
                            callback.onResult(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * 원스토어 서비스 연결 결과를 전달받는 콜백 메서드를 정의한 인터페이스
     */
    public interface ConnectCallback {
        /**
         * Called with RESULT_OK once the helper connects, or with RESULT_NEED_UPDATE when it asks
         * for an update; a disconnect event produces no call.
         */
        void onResult(@NonNull BillingResult result);
    }
}
