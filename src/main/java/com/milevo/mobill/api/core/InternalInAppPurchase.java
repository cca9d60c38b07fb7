/*
 * Hands each purchase step to a market-specific AbstractInAppPurchase and keeps a local purchase
 * log in step with the flow. setInAppPurchase must run first, because every forwarding method
 * calls through that field. initializeInappHelper copies the shared state into it, including this
 * class's own status callback, and then starts it. The market implementation reports each step
 * through that callback, which writes the log and calls back into the forwarding methods here.
 * When the helper finishes initializing, a stored PURCHASED or CONSUMED log resumes at signature
 * or receipt verification; if there is none, an inventory query starts a new purchase.
 */
package com.milevo.mobill.api.core;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.milevo.common.INECallback;
import com.milevo.mobill.api.internal.ActiveSearchUnconsumeDaoHelperFactory;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelper;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelperFactory;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.util.DebugLog;
import com.pridalio.android.iap.logger.IapServiceLogger;

import org.json.JSONArray;

import java.util.List;

/**
 * 마켓별 구매 구현체에 처리를 위임하고, 구매 단계에 따라 로컬 구매 로그를 관리한다.
 * */
class InternalInAppPurchase extends AbstractInAppPurchase {

    private static final String TAG = "InternalInAppPurchase";

    /**
     * Market implementation, null until setInAppPurchase runs; no override below checks it for
     * null.
     */
    private AbstractInAppPurchase inAppPurchase;

    InternalInAppPurchase(AbstractInAppRequester requester) {
        super(requester);
        DebugLog.i("set requester");
    }

    void setInAppPurchase(AbstractInAppPurchase inAppPurchase) {
        DebugLog.i("set inAppPurchase");
        this.inAppPurchase = inAppPurchase;
    }

    @Override
    public void initializeInappHelper() {
        DebugLog.d("initializeIabHelper()");

        // These fields must be copied before the market implementation's initializeInappHelper
        // runs. statusCallback is mStatusCallback, so its step events return here and update the
        // local log.
        inAppPurchase.payment = payment;
        inAppPurchase.activity = activity;
        inAppPurchase.callback = callback;
        inAppPurchase.apiCallback = apiCallback;
        inAppPurchase.statusCallback = mStatusCallback;
        inAppPurchase.purchaseInInitialize = purchaseInInitialize;
        inAppPurchase.initializeInappHelper();
    }

    /**
     * purchaseLog 중 status가 PURCHASED, CONSUMED인 상태의 purchaseLog가 있는지 확인합니다.
     *
     * @return PURCHASED, CONSUMED인 상태의 purchaseLog 미완료 건이 있다면, true, 없으면 false
     */
    private boolean checkIncompletedPurchaseLogs() {

        final PurchaseLogDaoHelper purchaseLogDaoHelper = PurchaseLogDaoHelperFactory.createInstance();
        // Logs are matched by the current market item id and user session, so another user's or
        // item's logs are never resumed here.
        boolean isExistPurchaseLog = purchaseLogDaoHelper.hasElements(payment.getMarketItemId(), InAppConfigurationManager.getInstance().getUserSession());
        if (isExistPurchaseLog) {
            IapServiceLogger.logDebug(payment, "InternalInAppPurchase::has IncompletedPurchaseLogs: " + isExistPurchaseLog);
            final List<PurchaseLog> purchaseLogs = purchaseLogDaoHelper.getAll(payment.getMarketItemId(), InAppConfigurationManager.getInstance().getUserSession());
            // Only the first log that is PURCHASED or CONSUMED is resumed, and then the method
            // returns true; logs in other states are skipped. For example, with logs [other,
            // PURCHASED A, CONSUMED B], only A is verified. If nothing matches, it returns false.
            for (PurchaseLog purchaseLog : purchaseLogs) {
                // The payload is rebuilt from the stored paymentSeq and the current session, so
                // the original request time is not carried over.
                final Payload payload = new Payload(purchaseLog.getPaymentSeq(), InAppConfigurationManager.getInstance().getUserSession());
                DebugLog.d("purchaseLog.getStatusString(): " + purchaseLog.getStatusString());
                if (purchaseLog.isPurchased()) {
                    IapServiceLogger.logDebug(payment, purchaseLog, "InternalInAppPurchase::PurchaseLog in DB exist: call verifySignature");
                    // The stored receipt and signature are passed as the two objects, which is the
                    // shape needsVerificationSignature received when it wrote this row.
                    verifySignature(payload, purchaseLog.getReceipt(), purchaseLog.getSignature());
                    return true;
                } else if (purchaseLog.isConsumed()) {
                    IapServiceLogger.logDebug(payment, purchaseLog, "InternalInAppPurchase::PurchaseLog in DB exist: call verifyReceipt");
                    // A CONSUMED log already passed consumption, so it resumes at receipt
                    // verification.
                    verifyReceipt(payload, purchaseLog.getReceipt(), purchaseLog.getSignature());
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void queryInventory() {
        DebugLog.d("queryInventory()");

        inAppPurchase.queryInventory();
    }

    @Override
    public void launchPurchaseFlow(Payload payload) {
        DebugLog.d("launchPurchaseFlow()");

        inAppPurchase.launchPurchaseFlow(payload);
    }

    @Override
    public void verifySignature(Payload payload, Object... objects) {
        DebugLog.d("verifySignature()");

        inAppPurchase.verifySignature(payload, objects);
    }

    @Override
    public void consumePurchase(Payload payload, Object... objects) {
        DebugLog.d("consumePurchase()");

        inAppPurchase.consumePurchase(payload, objects);
    }

    @Override
    public void verifyReceipt(Payload payload, Object... objects) {
        DebugLog.d("verifyReceipt()");

        inAppPurchase.verifyReceipt(payload, objects);
    }

    @Override
    public void queryItemDetails(Activity activity, JSONArray jsonArray, INECallback callback) {
        DebugLog.d("queryItemDetails()");

        inAppPurchase.queryItemDetails(activity, jsonArray, callback);
    }

    @Override
    public void processesIncompletePurchases(Activity activity, INECallback callback, JsonElement jsonElement) {
        DebugLog.d("processesIncompletePurchases()");

        inAppPurchase.processesIncompletePurchases(activity, callback, jsonElement);
    }

    @Override
    public void onResume() {
        DebugLog.d("onResume()");

        inAppPurchase.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.d("InternalInAppPurchase.onActivityResult()");

        inAppPurchase.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        DebugLog.d("onDestroy()");

        inAppPurchase.onDestroy();
    }

    @Override
    public void onRestart() {
        DebugLog.d("onRestart()");

        inAppPurchase.onRestart();
    }

    /**
     * Callback handed to the market implementation; stages run launch, signature, consume,
     * receipt. The log is saved as PURCHASED before the signature check, switched to CONSUMED
     * before the receipt check, and removed on needsDeletePurchaseLog.
     */
    private InAppPurchaseStatusCallback mStatusCallback = new InAppPurchaseStatusCallback() {

        @Override
        public void needsLaunchPurchaseFlow(Payload payload) {
            launchPurchaseFlow(payload);
        }

        @Override
        public void needsVerificationSignature(Payload payload, Object... objects) {
            // The first two objects are cast to String. With fewer than two elements this throws
            // ArrayIndexOutOfBoundsException, and a non-String throws ClassCastException, both
            // before anything is stored.
            final PurchaseLog purchaseLog = new PurchaseLog(
                    payload.getPaymentSeq(),
                    payment.getMarketItemId(),
                    InAppConfigurationManager.getInstance().getUserSession(),
                    (String) objects[0],
                    (String) objects[1],
                    PurchaseStatus.PURCHASED,
                    payload.getRequestTime()
            );

            // 구매내역 로컬에 저장
            IapServiceLogger.logInfo(payment, purchaseLog, "needsVerificationSignature, purchaseLog insertOrUpdate");
            final PurchaseLogDaoHelper purchaseLogDaoHelper = PurchaseLogDaoHelperFactory.createInstance();
            // The row is saved before verification, so if the process stops mid-check, the next
            // initialization finds it as PURCHASED and resumes at verifySignature.
            purchaseLogDaoHelper.insertOrUpdate(purchaseLog);

            final long appId = InAppConfigurationManager.getInstance().getAppId();
            final String userId = InAppConfigurationManager.getInstance().getUserSession().getUserId();
            // Also updates the unconsume-search record for this app id and user id before
            // verification continues.
            ActiveSearchUnconsumeDaoHelperFactory.createInstance().updateActive(appId, userId);
            verifySignature(payload, objects);
        }

        @Override
        public void needsConsumePurchase(Payload payload, Object... objects) {
            DebugLog.i("consume purchase start");
            consumePurchase(payload, objects);
        }

        @Override
        public void needsVerificationReceipt(Payload payload, Object... objects) {
            // purchase log status업데이트
            final PurchaseLogDaoHelper purchaseLogDaoHelper = PurchaseLogDaoHelperFactory.createInstance();
            // The status moves to CONSUMED before receipt verification, so a restart resumes at
            // verifyReceipt instead of repeating the signature check. The row is looked up by
            // paymentSeq only.
            purchaseLogDaoHelper.update(payload.getPaymentSeq(), PurchaseStatus.CONSUMED);
            IapServiceLogger.logInfo(payment, payload, "needsVerificationReceipt, purchaseLog status update PURCHASED --> CONSUMED");

            verifyReceipt(payload, objects);
        }

        @Override
        public void onInitializeInappHelper() {
            DebugLog.i("InAppPurchaseStatusCallback::checkIncompletedPurchaseLogs");
            // A true result means a stored log already re-entered verification, so starting an
            // inventory query as well would run two flows at once.
            if (!checkIncompletedPurchaseLogs()) {
                // 미완료 구매 로그가 없으면 구매 절차(queryInventory)를 시작한다
                queryInventory();
            }
        }

        @Override
        public void needsDeletePurchaseLog(String paymentSeq) {
            // 로컬 DB 데이터 정리
            final PurchaseLogDaoHelper purchaseLogDaoHelper = PurchaseLogDaoHelperFactory.createInstance();
            // After deletion, later initializations no longer find this payment, so it will not be
            // resumed again.
            purchaseLogDaoHelper.delete(paymentSeq);
            IapServiceLogger.logInfo(payment, "paymentSeq: " + paymentSeq + ", purchaseLog delete");
        }
    };
}
