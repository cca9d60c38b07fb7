/*
 * Simulates an in-app store so the purchase flow can run without a real market. It hands each
 * stage back through the inherited statusCallback: initialize, launch, then signature
 * verification, consume and receipt verification. The purchase step shows a confirmation dialog,
 * and pressing OK sends a fixed receipt onward. Consumption returns at once with that same
 * receipt. Only receipt verification makes a real request, sending the payment data to the
 * verification API through the requester. The payload is encoded before each stage and decoded
 * again in the listeners, so every stage works on the same payload.
 */
package com.milevo.mobill.api.local;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.R;
import com.milevo.mobill.api.core.AbstractInAppPurchase;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppConfigurationManager;
import com.milevo.mobill.api.core.InAppResult;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.Payment;
import com.milevo.mobill.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LocalInAppPurchase extends AbstractInAppPurchase {

    private static final String TAG = "[" + LocalInAppPurchase.class.getSimpleName() + "]";
    /**
     * Each mock purchase and consumption reports this fixed receipt string, and every mock payment
     * is set to this price and currency.
     */
    private static final String TEST_MARKET_MOCK_RECEIPT = "receipt";
    private static final Float TEST_PRICE = 0.99F;
    private static final String TEST_CURRENCY = "USD";

    /**
     * The purchase and consume listeners have the same signature and are kept as separate types,
     * so each stage has its own callback. Each receives the encoded payload together with the
     * receipt.
     */
    interface LocalPurchasedFinishedListener {
        void onCallback(final String encodedPayload, String receipt);
    }

    interface LocalConsumedFinishedListener {
        void onCallback(final String encodedPayload, String receipt);
    }

    /**
     * Sets the inherited payment to 0.99 USD, whatever item was bought, before its string form is
     * passed on for signature verification.
     */
    private LocalPurchasedFinishedListener purchaseFinishedListener = new LocalPurchasedFinishedListener() {
        @Override
        public void onCallback(final String encodedPayload, String receipt) {
            DebugLog.d("LocalPurchasedFinishedListener.onCallback");

            payment.setCurrency(TEST_CURRENCY);
            payment.setPrice(TEST_PRICE);

            // Verification API 호출전 Payload Decoding.
            Payload payload = getPayloadByEncodedValue(encodedPayload);

            // The payload is decoded from the string that launchPurchaseFlow encoded, so it holds
            // the same payment sequence and user session.
            statusCallback.needsVerificationSignature(payload, receipt, payment.toString());
        }
    };

    /**
     * Called straight from consumeAsync, so receipt verification is requested inside the same
     * consumePurchase call.
     */
    private LocalConsumedFinishedListener consumedFinishedListener = new LocalConsumedFinishedListener() {
        @Override
        public void onCallback(final String encodedPayload, String receipt) {
            // Verification API 호출전 Payload Decoding.
            Payload payload = getPayloadByEncodedValue(encodedPayload);

            statusCallback.needsVerificationReceipt(payload, receipt, payment.toString());
        }
    };

    public LocalInAppPurchase(AbstractInAppRequester requester) {
        super(requester);
    }

    @Override
    public void initializeInappHelper() {
        DebugLog.d("LocalInAppPurchase.initializeInappHelper()");

        // An item query or retry goes on through apiCallback; only a purchase opens the store.
        if (!purchaseInInitialize) {
            // Without an apiCallback, an initialize call that is not a purchase returns without
            // reporting anything.
            if (apiCallback != null) {
                // Reports success with code 0 at once, because there is no store connection to set
                // up.
                apiCallback.onCallback(new InAppResult(true, 0, "success"), null);
            }
            return;
        }
        statusCallback.onInitializeInappHelper();
    }

    @Override
    public void queryInventory() {
        DebugLog.d("LocalInAppPurchase.queryInventory()");

        // No inventory is actually queried here. A payload is built from the current payment
        // sequence and the session held by the configuration manager singleton, and the flow goes
        // straight on to launching the purchase.
        Payload payload = new Payload(payment.getPaymentSeq(), InAppConfigurationManager
                .getInstance().getUserSession());
        statusCallback.needsLaunchPurchaseFlow(payload);
    }
    
    @Override
    public void launchPurchaseFlow(Payload payload) {
        DebugLog.d("LocalInAppPurchase.launchPurchaseFlow()");

        // The encoded string is carried through the dialog and decoded again in
        // purchaseFinishedListener.
        String encodedValue = getEncodedPayloadString(payload);

        showPurchaseComponent(encodedValue, this.purchaseFinishedListener);
    }

    @Override
    public void consumePurchase(Payload payload, Object... params) {
        DebugLog.d("LocalInAppPurchase.consumePurchase()");

        // 통신하기전에 Payload 값을 Encoding 시킨다.
        String encodedValue = getEncodedPayloadString(payload);

        consumeAsync(encodedValue, this.consumedFinishedListener);
    }

    /**
     * Dialog를 활용하여 결제창을 Item창을 게임형태로 보여주는 Method.
     *
     * @param encodedValue Payload Object를 Encoding 시킨 String값.
     * @param listener 구매 완료시 호출됩니다.
     */
    private void showPurchaseComponent(final String encodedValue,
            final LocalPurchasedFinishedListener listener) {
        // The dialog has to be built and shown on the activity's UI thread, so the whole block is
        // posted there.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The one-second sleep runs on the UI thread itself. If it is interrupted, no
                // dialog is shown and the listener is never called.
                try {
                    // UI적으로 보여주기 위한 Sleep.
                    Thread.sleep(1000);

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder.setTitle(R.string.com_pridalio_iap_title_dialog_purchase);
                    dialogBuilder.setMessage(R.string.com_pridalio_iap_notify_purchase_complete);
                    // Because the dialog cannot be cancelled, the OK button is the only way to
                    // close it, and that button always passes the purchase on to the listener.
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DebugLog.d("OK Clicked.");
                            listener.onCallback(encodedValue, TEST_MARKET_MOCK_RECEIPT);
                        }
                    });

                    Dialog dialog = dialogBuilder.create();
                    dialog.show();
                } catch (InterruptedException exception) {
                    DebugLog.e(exception);
                }
            }
        });
    }

    /**
     * Consume시키고 Callback을 호출해주는 Method.
     *
     * @param encodedValue Encoding 된 Payload 값
     * @param listener 소비 완료시 호출됩니다.
     */
    private void consumeAsync(String encodedValue, LocalConsumedFinishedListener listener) {
        // Calls the listener directly on the caller's thread before returning, so nothing about it
        // is asynchronous.
        listener.onCallback(encodedValue, TEST_MARKET_MOCK_RECEIPT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.d("LocalInAppPurchase.onActivityResult()");
    }

    @Override
    public void onRestart() {
        // Do Nothing.
    }

    @Override
    public void onDestroy() {
        DebugLog.d("LocalInAppPurchase.onDestroy()");
    }

    @Override
    public void onResume() {
        DebugLog.d("LocalInAppPurchase.onResume()");
    }

    @Override
    public void verifySignature(final Payload payload, Object... params) {
        // Expects exactly two parameters. Any other count reports INAPP_PURCHASE_ERROR through
        // callback and ends the flow. Otherwise the signature is not checked, and the flow moves
        // straight on to consumption.
        if (params.length != 2) {
            InAppResult result = new InAppResult(
                    InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),
                    "Receipt or Payment Info is invalid.");
            callback.onCallback(result, null);
            return;
        }

        statusCallback.needsConsumePurchase(payload);
    }

    @Override
    public void verifyReceipt(final Payload payload, Object... params) {
        // Expects exactly two parameters, a receipt string and a payment JSON string. Any other
        // count reports INAPP_PURCHASE_ERROR and stops.
        if (params.length != 2) {
            InAppResult result = new InAppResult(
                    InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),
                    "Receipt or Payment Info is invalid.");
            callback.onCallback(result, null);
            return;
        }

        String receipt = (String) params[0];
        Gson gson = new Gson();
        // params[1] must be a String holding Payment JSON; a value of another type fails the
        // String cast before Gson runs.
        Payment payment = gson.fromJson((String) params[1], Payment.class);

        DebugLog.i("Consumption is SUCCESS! receipt = %s, Payload = %s, Payment = %s",
                receipt, payload, payment);

        // Purchase를 성공하였으므로, Server API를 호출한다.
        JSONObject params1 = new JSONObject();
        // Builds the verification request body from the payload's sequence and user, the receipt,
        // and the currency and price parsed from params[1].
        try {
            params1.put("paymentSeq", payload.getPaymentSeq());
            params1.put("userKey", payload.getUserSession().getUserId());
            params1.put("userChannel", payload.getUserSession().getUserChannel());
            params1.put("receipt", receipt);
            params1.put("currency", payment.getCurrency());
            params1.put("price", payment.getPrice());
        } catch (JSONException exception) {
            // A JSONException is rethrown unchecked, so the caller gets an exception rather than a
            // callback.
            throw new InAppRuntimeException(exception.getMessage());
        }

        // The verification request is started from the UI thread, and the response is delivered
        // through InAppResponseListener.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requester.requestVerification(params1, new InAppCallback<JsonElement>() {
                    @Override
                    public void onCallback(INEResult result, final JsonElement resultData) {
                        // On failure the raw result is passed through, and the purchase log is
                        // left in place.
                        if (!result.isSuccess()) {
                            callback.onCallback(result, resultData);
                            return;
                        }

                        // If resultData cannot be parsed, jResultData stays null, yet the log is
                        // still deleted and the success result is still reported.
                        JSONObject jResultData = null;
                        try {
                            jResultData = new JSONObject(resultData.toString());
                        } catch (JSONException exception) {
                            DebugLog.e(exception);
                        }

                        // PurchaseLog삭제
                        statusCallback.needsDeletePurchaseLog(payload.getPaymentSeq());
                        // The purchase log for this payment sequence is deleted before the final
                        // callback, so it is already gone when the caller hears of success.
                        callback.onCallback(result, jResultData);
                    }
                });
            }
        });
    }

    /**
     * The mock store has no item details, so the callback is never called.
     */
    @Override
    public void queryItemDetails(Activity playActivity, JSONArray arrItems, INECallback callback) {
        // Do Nothing.
    }

    /**
     * Incomplete purchases are not handled here, and the callback is never called.
     */
    @Override
    public void processesIncompletePurchases(Activity playActivity, final INECallback callback, final JsonElement jsonUnconsumedPayments) {
        // Do Nothing.
    }
}
