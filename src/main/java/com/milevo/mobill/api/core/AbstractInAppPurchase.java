/*
 * Base for in-app purchase flows. Each entry point stores the activity, the caller's callback and
 * a fresh Payment under one static lock, then calls initializeInappHelper. requestPurchase first
 * reserves the purchase on the server through the requester and fills the Payment with the
 * returned sequence and market ids before initializing. The item queries instead install
 * apiCallback, which runs their server request when it is invoked. Incomplete purchases are
 * fetched from the server directly, and helper methods encode payloads as Base64 JSON, find
 * entries by paymentSeq and delete local purchase logs.
 */
package com.milevo.mobill.api.core;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.api.internal.ActiveSearchUnconsumeDaoHelperFactory;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelper;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelperFactory;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.Payment;
import com.milevo.mobill.util.CodecUtils;
import com.milevo.mobill.util.DebugLog;
import com.milevo.mobill.util.JsonHelper;
import com.pridalio.android.iap.logger.IapServiceLogger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractInAppPurchase implements IPurchase, InAppPurchaseHandler, InAppPurchaseAPIHandler {

    public static final String TAG = "[InAppPurchase]";

    public static final int SUCCESS_CODE = 0;
    public static final boolean DEFAULT_DUPLICATED_ITEM_SKIP_STATUS = false;
    /**
     * Static, so one lock is shared by every instance; it guards the activity, callback, payment
     * and flag fields that the entry points replace.
     */
    private static final Object LOCK = new Object();
    public static final int FAIL_CONNECTION_SERVER_CODE = 2110;

    /**
     * Each entry point except queryIncompletePurchases replaces this with a new Payment for the
     * configured app id, so a later call discards the payment state of an earlier one.
     */
    protected Payment payment;

    /**
     * Set by queryItems, queryTCConsoleItems and initializeForApi to continue their flow with a
     * server request; requestPurchase does not touch it, so it keeps whatever value was set
     * before.
     */
    protected INECallback apiCallback;
    protected Activity activity;
    protected INECallback callback;
    /**
     * True after requestPurchase and false after queryItems, queryTCConsoleItems or
     * initializeForApi, recording which kind of flow started the latest initialization.
     */
    protected boolean purchaseInInitialize;
    protected InAppPurchaseStatusCallback statusCallback;
    protected AbstractInAppRequester requester;

    /**
     * The requester issues the reservation, incomplete-purchase and item requests made by these
     * flows.
     */
    public AbstractInAppPurchase(AbstractInAppRequester requester) {
        this.requester = requester;
    }

    @Override
    public void requestPurchase(final Activity activity, final INEItem item, final INECallback mCallback) {

        DebugLog.d("item: %s ", item);

        // The caller's state is stored before the registration check, so even a rejected request
        // replaces the previous payment and callback.
        synchronized (LOCK) {

            this.activity = activity;
            this.callback = mCallback;
            this.payment = new com.milevo.mobill.api.model.Payment(InAppConfigurationManager.getInstance().getAppId());
            purchaseInInitialize = true;
        }
        DebugLog.i("this.payment: "+payment.toString());

        // An unregistered user gets an AUTHORIZATION_ERROR result on the calling thread, before
        // any server request, and the error is logged with the new payment.
        if (InAppConfigurationManager.getInstance().isRegisteredUser() == false) {
            InAppResult result = new InAppResult(InAppExceptionType.AUTHORIZATION_ERROR.getErrorCode(), InAppExceptionType.AUTHORIZATION_ERROR.getMessage());
            IapServiceLogger.logError(payment, result, "userid not registered.");
            mCallback.onCallback(result, null);
            return;
        }

        // The reservation request is started from the UI thread; its outcome arrives later through
        // the InAppCallback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requester.requestReservation(item, new InAppCallback<JsonElement>() {
                    @Override
                    public void onCallback(INEResult result, JsonElement data) {

                        IapServiceLogger.logInfo(payment, result, "reservation finished");

                        // A failed reservation is passed to the caller unchanged, and the helper
                        // is not initialized.
                        if (!result.isSuccess()) {
                            mCallback.onCallback(result, data);
                            return;
                        }

                        JsonObject jsonData = (JsonObject) data;

                        // paymentSeq is read without a presence check, whereas marketItemId and
                        // marketAppId become null when the response lacks them.
                        String paymentSeq = jsonData.get("paymentSeq").getAsString();
                        String marketItemId = jsonData.has("marketItemId") ? jsonData.get("marketItemId").getAsString() : null;
                        String marketAppId = jsonData.has("marketAppId") ? jsonData.get("marketAppId").getAsString() : null;

                        // The item and server identifiers are written to the shared payment under
                        // the lock, and initializeInappHelper is called only after the payment is
                        // in RESERVED status.
                        synchronized (LOCK) {
                            payment.setItemId(String.valueOf(item.getItemId()));
                            payment.setStatus(Payment.PaymentStatus.RESERVED);
                            payment.setPaymentSeq(paymentSeq);
                            payment.setMarketItemId(marketItemId);
                            payment.setMarketAppId(marketAppId);
                            initializeInappHelper();
                        }
                    }
                });
            }
        });
    }

    @Override
    public final void queryIncompletePurchases(final Activity activity, final INECallback mCallback) {

        if (InAppConfigurationManager.getInstance().isRegisteredUser() == false) {
            InAppResult result = new InAppResult(InAppExceptionType.AUTHORIZATION_ERROR.getErrorCode(), InAppExceptionType.AUTHORIZATION_ERROR.getMessage());
            IapServiceLogger.logError(null, result, "userid not registered.");
            mCallback.onCallback(result, null);
            return;
        }
        // App id and user id are read on the calling thread before the request and are used only
        // if the server returns an empty list.
        final long appId = InAppConfigurationManager.getInstance().getAppId();
        final String userId = InAppConfigurationManager.getInstance().getUserSession().getUserId();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requester.queryIncompletedPurchases(new InAppCallback<JsonElement>() {
                    @Override
                    public void onCallback(INEResult result, JsonElement data) {
                        if (!result.isSuccess()) {
                            IapServiceLogger.logError(null, result, "queryIncompletedPurchases finished");
                            mCallback.onCallback(result, data);
                            return;
                        }

                        // Starts as an empty array, so if the response cannot be parsed the caller
                        // still receives the success result with an empty list, and the
                        // deactivation step is skipped.
                        JSONArray jsonArray = new JSONArray();
                        try {
                            jsonArray = new JSONArray(data.toString());
                            //  미완료건이 없을 때, 구매이력 테이블의 active정보를 비활성화 처리
                            if (jsonArray.length() == 0) {
                                ActiveSearchUnconsumeDaoHelperFactory.createInstance().updateNonActive(appId, userId);
                            }
                        } catch (JSONException e) {
                            DebugLog.e(e);
                            IapServiceLogger.logError(null, e);
                        }

                        mCallback.onCallback(result, jsonArray);

                    }
                });
            }
        });

    }

    @Override
    public final void queryItems(final Activity mActivity, final INECallback mCallback) {

        synchronized (LOCK) {
            this.activity = mActivity;
            purchaseInInitialize = false;
            this.payment = new com.milevo.mobill.api.model.Payment(InAppConfigurationManager.getInstance().getAppId());
            this.callback = mCallback;

            final AbstractInAppPurchase self = this;

            // When invoked, a failed result goes straight to the caller; otherwise the item list
            // is fetched from the server, the market app id is stored on the payment, and the
            // items go to queryItemDetails.
            apiCallback = new INECallback() {
                @Override
                public void onCallback(INEResult result, Object data) {
                    if (!result.isSuccess()) {
                        mCallback.onCallback(result, data);

                    } else {
                        requester.queryItems(new InAppCallback<JsonElement>() {
                            @Override
                            public void onCallback(INEResult result, JsonElement data) {
                                IapServiceLogger.logInfo(payment, result, "queryItems::queryItems finished");
                                if (!result.isSuccess()) {
                                    mCallback.onCallback(result, data);
                                } else {
                                    // If itemList or marketAppId cannot be read, the error is
                                    // logged and whichever value was not read stays null;
                                    // queryItemDetails is still called, possibly with null items.
                                    JSONArray items = null;
                                    String marketAppId = null;
                                    try {
                                        JSONObject jo = new JSONObject(data.toString());
                                        items = jo.getJSONArray("itemList");
                                        marketAppId = jo.getString("marketAppId");
                                    } catch (JSONException e) {
                                        DebugLog.e(e);
                                        IapServiceLogger.logError(payment, e);
                                    }

                                    self.payment.setMarketAppId(marketAppId);
                                    self.queryItemDetails(mActivity, items, mCallback);
                                }

                            }
                        });
                    }
                }
            };

            // Initialization starts inside the synchronized block, after apiCallback is in place.
            initializeInappHelper();
        }
    }

    @Override
    public final void queryTCConsoleItems(final Activity activity, final INECallback mCallback) {
        synchronized (LOCK) {
            this.activity = activity;
            purchaseInInitialize = false;

            this.payment = new com.milevo.mobill.api.model.Payment(InAppConfigurationManager.getInstance().getAppId());
            this.callback = mCallback;

            this.apiCallback = new INECallback() {
                @Override
                public void onCallback(INEResult result, Object data) {
                    if (!result.isSuccess()) {
                        mCallback.onCallback(result, data);
                    } else {
                        // Uses the same items endpoint as queryItems with isAllItem set, and hands
                        // the list straight to the caller without a details lookup.
                        requester.queryTCConsoleItems(new InAppCallback<JsonElement>() {
                            @Override
                            public void onCallback(INEResult result, JsonElement data) {
                                IapServiceLogger.logInfo(payment, result, "queryTCConsoleItems finished");
                                if (!result.isSuccess()) {
                                    mCallback.onCallback(result, data);
                                } else {
                                    JSONArray items = null;
                                    try {
                                        JSONObject jo = new JSONObject(data.toString());
                                        items = jo.getJSONArray("itemList");
                                    } catch (JSONException e) {
                                        DebugLog.e(e);
                                        IapServiceLogger.logError(payment, e);
                                    }

                                    // The caller gets a new success result with code 0 rather than
                                    // the server's result, and items is null if itemList could not
                                    // be read.
                                    mCallback.onCallback(new InAppResult(true, 0, "success"), items);
                                }

                            }
                        });
                    }
                }
            };

            initializeInappHelper();
        }

    }

    public void initializeForApi(final Activity activity, final INECallback callback) {

        synchronized (LOCK) {
            this.activity = activity;
            purchaseInInitialize = false;

            this.payment = new com.milevo.mobill.api.model.Payment(InAppConfigurationManager.getInstance().getAppId());
            this.callback = callback;

            final AbstractInAppPurchase self = this;

            // Unlike the two query methods, this apiCallback ignores the result it is given and
            // always goes on to fetch items.
            apiCallback = new INECallback() {
                @Override
                public void onCallback(INEResult result, Object data) {
                    requester.queryItems(new InAppCallback<JsonElement>() {
                        @Override
                        public void onCallback(INEResult result, JsonElement data) {
                            IapServiceLogger.logInfo(payment, result, "initializeForApi::queryItems finished");
                            if (!result.isSuccess()) {
                                // Replies through the callback field as it is when the response
                                // arrives, not through the callback parameter, so an entry point
                                // that replaced the field in the meantime receives this reply.
                                AbstractInAppPurchase.this.callback.onCallback(result, data);
                            } else {
                                // A missing marketAppId is only written to the debug log, leaving
                                // null on the payment, and the caller still gets the server's
                                // success result and raw data.
                                String marketAppId = null;
                                try {
                                    JSONObject jo = new JSONObject(data.toString());
                                    marketAppId = jo.getString("marketAppId");
                                } catch (JSONException e) {
                                    DebugLog.e(e);
                                }

                                self.payment.setMarketAppId(marketAppId);
                                AbstractInAppPurchase.this.callback.onCallback(result, data);
                            }
                        }
                    });
                }
            };

            initializeInappHelper();
        }
    }

    /**
     * Serializes the payload to JSON with Gson and Base64-encodes it; getPayloadByEncodedValue
     * reverses both steps.
     */
    protected String getEncodedPayloadString(Payload payload) {
        Gson gson = new GsonBuilder().create();
        return CodecUtils.encodeBase64(gson.toJson(payload));
    }

    protected Payload getPayloadByEncodedValue(String payloadValue) {

        // Null or empty input yields null without any decoding.
        if (TextUtils.isEmpty(payloadValue)) {
            return null;
        }

        String decodedJsonString = CodecUtils.decodeBase64(payloadValue);
        Gson gson = new GsonBuilder().create();

        return gson.fromJson(decodedJsonString, Payload.class);

    }

    /**
     * Linear scan that returns the first element whose paymentSeq equals the given value, or null
     * if none does; a null paymentSeq argument never matches, and every element must be a
     * JSONObject for the cast to succeed.
     */
    protected JSONObject pickOutByPaymentSeq(JSONArray lists, String paymentSeq) throws JSONException {

        for (int i = 0; i < lists.length(); i++) {
            JSONObject object = (JSONObject) lists.get(i);
            if (object.optString("paymentSeq").equals(paymentSeq)) {
                return object;
            }
        }
        return null;
    }

    /**
     * Stores both lists as JSON arrays under successList and failList in the given object; a
     * JSONException is logged against the current payment and rethrown unchecked as
     * InAppRuntimeException.
     */
    protected void setResultForProcessesIncompletePurchases(JSONObject result, List<JSONObject> successList, List<JSONObject> failList) {
        try {
            result.put("successList", JsonHelper.toJSONArray(successList));
            result.put("failList", JsonHelper.toJSONArray(failList));
        } catch (JSONException e) {
            IapServiceLogger.logError(payment, e);
            throw new InAppRuntimeException(e.getMessage());
        }
    }

    /**
     * Deletes one local purchase-log entry per successful item, keyed by its paymentSeq; an item
     * without paymentSeq throws JSONException, and entries deleted before it stay deleted.
     */
    protected void deletePurchaseLog(List<JSONObject> successList) throws JSONException {
        PurchaseLogDaoHelper purchaseLogDaoHelper = PurchaseLogDaoHelperFactory.createInstance();
        for (JSONObject app : successList) {
            purchaseLogDaoHelper.delete(app.getString("paymentSeq"));
        }

    }

    AbstractInAppRequester getRequester() {
        return this.requester;
    }

    /**
     * Subclasses decide how to settle the incomplete purchases described by the server data.
     */
    @Override
    public abstract void processesIncompletePurchases(Activity activity, INECallback callback, JsonElement data);

}
