/*
 * Adapts two billing clients to the PaymentService interface. billingClient, built from the
 * config's app sequence, store code and service zone, serves purchase queries, while
 * oneStoreClient, built on the application context, handles store setup, login, installer launch
 * and activity results. Product queries, purchases and reprocessing each create a new flow object
 * per call from the config and both clients; purchase and reprocessing flows also get the shared
 * session store. Store results are mapped to InAppExceptionType error codes, with 0 meaning
 * success, and are wrapped by IapResults before they reach the caller's callback.
 */
package com.pridalio.android.iap.onestore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.milevo.mobill.api.exception.InAppExceptionType;
import com.pridalio.android.iap.FlowResult;
import com.pridalio.android.iap.IapConfig;
import com.pridalio.android.iap.PaymentService;
import com.pridalio.android.iap.PurchaseBuilder;
import com.pridalio.android.iap.PurchaseResult;
import com.pridalio.android.iap.api.BillingClient;
import com.pridalio.android.iap.api.BillingResult;
import com.pridalio.android.iap.api.PurchaseInfo;
import com.pridalio.android.iap.onestore.logging.OneStoreErrorLogger;
import com.pridalio.android.iap.onestore.database.OneStoreSessionStore;
import com.pridalio.android.iap.util.IapResults;
import com.pridalio.android.iap.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 원스토어의 결제 서비스
 */
public class OneStoreService implements PaymentService {

    public static final String TAG = "OneStoreService";

    static final String CURRENCY_CODE = "KRW";

    /**
     * This one session store instance is handed to every PurchaseFlow and ReprocessPurchasesFlow
     * this service creates, so they all work on the same store.
     */
    private OneStoreSessionStore sessionStore;
    private final BillingClient billingClient;
    private final com.pridalio.android.iap.onestore.billing.BillingClient oneStoreClient;
    private final IapConfig serviceConfig;

    public OneStoreService(@NonNull Context context, @NonNull IapConfig config) {
        this.serviceConfig = config;

        billingClient = new BillingClient.BillingClientBuilder()
                .setAppSeq(serviceConfig.getAppSequence())
                .setStoreCode(serviceConfig.getStoreCode())
                .setServiceZone(serviceConfig.getServiceZone())
                .build();

        // Both the store-side client and the session store take the application context rather
        // than the passed one, so neither keeps a reference to an Activity passed as context.
        oneStoreClient = com.pridalio.android.iap.onestore.billing.BillingClient.newBuilder(context.getApplicationContext()).build();
        sessionStore = new OneStoreSessionStore(context.getApplicationContext());

        // Sets up the error logger that startSetup later uses to report unexpected setup and
        // readiness failures.
        OneStoreErrorLogger.initialize(context.getApplicationContext());
    }

    @Override
    public void startSetup(@NonNull final SetupCallback callback) {
        // 마켓 설치 또는 연결에 성공한 경우 체크
        final com.pridalio.android.iap.onestore.billing.BillingClient.ReadyCallback readyCallback =
                new com.pridalio.android.iap.onestore.billing.BillingClient.ReadyCallback() {
            @Override
            public void onResult(@NonNull com.pridalio.android.iap.onestore.billing.model.BillingResult result) {
                // This runs only after setup has succeeded. RESULT_NEED_UPDATE and
                // RESULT_NEED_LOGIN map to their own codes; any other failure becomes
                // INAPP_INITIALIZED_ERROR with "Billing is not supported.", which is the only case
                // here that is also sent to OneStoreErrorLogger.
                if (result.isFailure()) {
                    int errorCode;
                    String message;

                    switch (result) {
                        case RESULT_NEED_UPDATE:
                            errorCode = InAppExceptionType.INAPP_ONESTORE_NEED_UPDATE.getErrorCode();
                            message = InAppExceptionType.INAPP_ONESTORE_NEED_UPDATE.getMessage();
                            break;

                        case RESULT_NEED_LOGIN:
                            errorCode = InAppExceptionType.INAPP_ONESTORE_NEED_LOGIN.getErrorCode();
                            message = InAppExceptionType.INAPP_ONESTORE_NEED_LOGIN.getMessage();
                            break;

                        default:
                            errorCode = InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode();
                            message = "Billing is not supported.";

                            OneStoreErrorLogger.oneStoreError(TAG, errorCode, message, result, serviceConfig);

                            break;
                    }
                    callback.onSetupFinished(IapResults.newResult(errorCode, message, result));
                } else {
                    callback.onSetupFinished(IapResults.newResult(0, "OneStore setup successful."));
                }
            }
        };

        com.pridalio.android.iap.onestore.billing.BillingClient.SetupCallback setupCallback =
                new com.pridalio.android.iap.onestore.billing.BillingClient.SetupCallback() {
            @Override
            public void onResult(@NonNull com.pridalio.android.iap.onestore.billing.model.BillingResult result) {
                // Setup is the first step. A failure is reported to the caller right away, with
                // RESULT_NEED_UPDATE kept distinct and every other result logged as
                // INAPP_INITIALIZED_ERROR. Success moves on to checkReady, and its callback gives
                // the final result.
                if (result.isFailure()) {
                    int errorCode;
                    String message;

                    switch (result) {
                        case RESULT_NEED_UPDATE:
                            errorCode = InAppExceptionType.INAPP_ONESTORE_NEED_UPDATE.getErrorCode();
                            message = InAppExceptionType.INAPP_ONESTORE_NEED_UPDATE.getMessage();
                            break;

                        default:
                            errorCode = InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode();
                            message = "OneStore setup failed.";

                            OneStoreErrorLogger.oneStoreError(TAG, errorCode, message, result, serviceConfig);
                    }

                    callback.onSetupFinished(IapResults.newResult(errorCode, message, result));
                } else {
                    oneStoreClient.checkReady(readyCallback);
                }
            }
        };

        // Starts the chain; nothing is reported until setupCallback runs.
        oneStoreClient.setup(setupCallback);
    }

    @Override
    public void dispose() {
        // dispose only disconnects the store client; billingClient and the session store are left
        // as they are.
        oneStoreClient.disconnect();
    }

    @Override
    public void launchInstaller(@NonNull Activity activity) {
        oneStoreClient.launchInstaller(activity);
    }

    @Override
    public void login(@NonNull Activity activity, int requestCode,
                  @NonNull final LoginCallback callback) {
        com.pridalio.android.iap.onestore.billing.BillingClient.UpdateFlowCallback loginCallback =
                new com.pridalio.android.iap.onestore.billing.BillingClient.UpdateFlowCallback() {
            @Override
            public void onResult(@NonNull com.pridalio.android.iap.onestore.billing.model.BillingResult result) {
                // User cancellation maps to USER_CANCEL and any other failure to
                // INAPP_INITIALIZED_ERROR; unlike setup, login failures are not sent to the error
                // logger.
                if (result.isFailure()) {
                    int errorCode;
                    String message;

                    switch (result) {
                        case RESULT_USER_CANCELED:
                            errorCode = InAppExceptionType.USER_CANCEL.getErrorCode();
                            message = InAppExceptionType.USER_CANCEL.getMessage();
                            break;
                        default:
                            errorCode = InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode();
                            message = "OneStore login failed.";
                    }

                    callback.onLoginFinished(IapResults.newResult(errorCode, message, result));
                } else {
                    callback.onLoginFinished(IapResults.newResult(0, "OneStore login successful."));
                }
            }
        };
        // The login screen's result comes back through onActivityResult, which
        // handleActivityResult forwards to oneStoreClient, matched by this requestCode.
        oneStoreClient.launchUpdateFlow(activity, requestCode, loginCallback);
    }

    @Override
    public void queryProducts(@NonNull PaymentService.ProductCallback callback) {
        // A fresh flow is made per call, so separate queries share no flow state.
        QueryProductDetailsFlow flow = new QueryProductDetailsFlow(serviceConfig, billingClient, oneStoreClient);
        flow.start(callback);
    }

    @Override
    public void purchase(@NonNull Activity activity,
                  @NonNull String productId, @NonNull String userId, int requestCode,
                  @NonNull PurchaseCallback callback) {
        // A fresh PurchaseFlow is made per call, with the shared sessionStore.
        PurchaseFlow flow = new PurchaseFlow(serviceConfig, billingClient, oneStoreClient, sessionStore);
        flow.start(activity, productId, userId, requestCode, callback);
    }

    /**
     * 지정한 상품의 미처리된 구매 데이터를 다시 처리한다.
     *
     * @param productId    요청할 상품 ID
     * @param queryCallback 재처리 결과를 전달받기 위한 콜백
     */
    @Override
    public void processIncompletePurchases(@NonNull String productId, @NonNull QueryCallback queryCallback) {
        ReprocessPurchasesFlow flow = new ReprocessPurchasesFlow(serviceConfig, billingClient, oneStoreClient, sessionStore);
        flow.start(productId, queryCallback);
    }

    @Override
    public void queryPurchases(final @NonNull String productId, @NonNull final PurchaseQueryCallback callback) {
        final BillingClient.QueryPurchasesCallback queryPurchasesCallback = new BillingClient.QueryPurchasesCallback() {
            @Override
            public void onResult(@NonNull final BillingResult result, @Nullable final List<PurchaseInfo> purchases) {

                if (result.isFailure()) {
                    // A failure reaches the caller with MOBILL_RESPONSE_ON_FAILED and a null list,
                    // posted to the UI thread.
                    final int errorCode = InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode();
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(IapResults.newResult(errorCode, "Failed to query purchases.", result), null);
                        }
                    });
                    return;
                }

                // Copies each PurchaseInfo's payment seq, item seq, price, currency and token into
                // a built purchase; a null purchases list gives an empty list rather than null.
                final List list = new ArrayList();
                if (purchases != null) {
                    for (PurchaseInfo temp : purchases) {
                        list.add(PurchaseBuilder.builder().setPaymentSeq(temp.getPaymentSeq()).setItemSeq(temp.getItemSeq())
                                .setPrice(temp.getPrice()).setCurrency(temp.getCurrency()).setPurchaseToken(temp.getPurchaseToken()).build());
                    }
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(IapResults.newResult(0, "Query purchases successful."), list);
                    }
                });
            }
        };

        // Incomplete purchases for the product are reprocessed first. That step's result and list
        // are ignored, and the server query then runs whatever the outcome, only after
        // reprocessing has called back.
        processIncompletePurchases(productId, new QueryCallback() {
            @Override
            public void onPurchasesProcessed(@NonNull FlowResult result, @Nullable List<PurchaseResult> list) {
                billingClient.queryPurchasesAsync(productId, queryPurchasesCallback);
            }
        });
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns oneStoreClient's answer on whether it handled this result.
        if (oneStoreClient.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        return false;
    }
}
