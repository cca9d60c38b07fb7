/*
 * Runs the purchase steps for OnGate, where there is no store connection and no receipt.
 * queryInventory and launchPurchaseFlow only pass a payload on through statusCallback, until
 * verifySignature posts it to the server through the requester. The verification result decides
 * whether the local purchase log is deleted, and an insufficient-cash failure is rewritten into a
 * library error. processesIncompletePurchases reloads the current user's PURCHASED logs, verifies
 * them in one batch and splits the reply into success and fail lists.
 */
package com.milevo.mobill.api.ongate;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.core.AbstractInAppPurchase;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppConfigurationManager;
import com.milevo.mobill.api.core.InAppResult;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelper;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelperFactory;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;
import com.milevo.mobill.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnGateInAppPurchase extends AbstractInAppPurchase {

    /**
     * OnGate Account's Cash insufficient error code.
     */
    public static final int FAIL_INSUFFICIENT_SERVER_CODE = 3402;
    
    private static final String TAG = "[OnGateInAppPurchase]";

    public OnGateInAppPurchase(AbstractInAppRequester requester) {
        super(requester);
    }
    
    /**
     * Google Play service에 접속하는 것이 아닌 OnGate에 접속하므로 내부적으로 초기화가 필요 없으나,
     * Mobill Client Library내부 구조와 상호작용을 위해 호출해준다.
     */
    @Override
    public void initializeInappHelper() {

        // purchaseInInitialize, statusCallback and apiCallback are inherited. When
        // purchaseInInitialize is set, the flow continues through statusCallback. Otherwise a
        // standalone init reports success with code 0 and a null payload, or does nothing when no
        // apiCallback is set.
        if (purchaseInInitialize) {
            statusCallback.onInitializeInappHelper();
        } else {
            if (apiCallback != null) {
                apiCallback.onCallback(new InAppResult(true, 0, "success"), null);
            }

        }

    }
    
    /**
     * Google Play service에 접속하는것이 아닌 OnGate에 접속하므로 좀 더 간결한 구조가 된다.
     */
    @Override
    public void queryInventory() {
        // There is no inventory to query, so a fresh Payload is built from the current payment's
        // sequence and the configured user session. Its requestTime is stamped now and its price
        // fields stay null.
        statusCallback.needsLaunchPurchaseFlow(
                new Payload(payment.getPaymentSeq(), InAppConfigurationManager.getInstance().getUserSession()));

    }

    /**
     * 바로 OnGate Verify 단계로 넘어간다.
     */
    @Override
    public void launchPurchaseFlow(final Payload payload) {
        
        // Moves straight to verification. The two nulls fill the receipt and signature arguments,
        // which verifySignature here never reads.
        statusCallback.needsVerificationSignature(payload, null, null);

    }

    /**
     * OnGate Verify를 호출한다. java interface 처리용 callback을 이용하여 결과를 반환 한다.
     * Dev가 돌려 받게 되는 결과는 JSONObject 형태이다.
     *
     * error code가 2110인 경우 DB에서 지우지 말아야함. (서버측 오류) 이외의 모든 경우DB에서 paymentSeq가
     * 지워져야 한다.
     */
    @Override
    public void verifySignature(final Payload payload, Object... extra) {

        // Builds the verification body. Receipt and signature are put as null, and org.json's put
        // removes a key when given a null value, so both keys are absent from the body rather than
        // sent as JSON nulls. Currency and price come from the current payment, not from the
        // payload.
        JSONObject params = new JSONObject();

        try {
            params.put("verifyType", AbstractInAppRequester.VerifyType.PURCHASE);
            params.put("paymentSeq", payload.getPaymentSeq());
            params.put("userKey", payload.getUserSession().getUserId());
            params.put("userChannel", payload.getUserSession().getUserChannel());
            params.put("receipt", null);
            params.put("signature", null);
            params.put("currency", payment.getCurrency());
            params.put("price", payment.getPrice());
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked, so verification stops before any request is
            // sent.
            throw new InAppRuntimeException(e.getMessage());
        }
        
        requester.requestVerification(params, new InAppCallback<JsonElement>() {
            
            @Override
            public void onCallback(INEResult result, JsonElement jsonObject) {
                
                // The log is deleted before success is checked. It is therefore removed on success
                // and on every failure except result code 2110, where it stays in place.
                if (result.getResultCode() != 2110) {
                    statusCallback.needsDeletePurchaseLog(payload.getPaymentSeq());
                }

                if (!result.isSuccess()) {
                    
                    // A server-side code of 3402 is reported as
                    // INAPP_ONGATE_CASH_INSUFFICIENT_ERROR with that type's code and message, and
                    // the server's JSON is still passed along. Other failures pass through
                    // unchanged.
                    if (result.getSourceErrorCode() == FAIL_INSUFFICIENT_SERVER_CODE) {
                        callback.onCallback(new InAppResult(false,
                                InAppExceptionType.INAPP_ONGATE_CASH_INSUFFICIENT_ERROR.getErrorCode(),
                                InAppExceptionType.INAPP_ONGATE_CASH_INSUFFICIENT_ERROR.getMessage()),
                                jsonObject);
                    } else {
                        callback.onCallback(result, jsonObject);
                    }
                    
                } else {
                    
                    JSONObject finalObject = null;

                    try {
                        
                        // Converts the Gson element to an org.json JSONObject by reparsing its
                        // text. If the element is not a JSON object, the parse fails, the error is
                        // only logged, and the callback receives the success result with a null
                        // object.
                        finalObject = new JSONObject(jsonObject.toString());

                    } catch (JSONException e) {
                        
                        DebugLog.e(e);
                    }

                    callback.onCallback(result, finalObject);
                }
            }
        });
    }
    
    /**
     * item list를 전달받고, item info list를 callback으로 반환한다. <br>
     * { itemSeq, itemName, marketItemId, price, currency }
     * 
     * @param itemsSeq
     *            item array
     */
    @Override
    public void queryItemDetails(final Activity act, final JSONArray itemsSeq, final INECallback callback) {
        // The whole rebuild runs on the UI thread, so the callback also fires there, after every
        // item has been copied.
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                JSONArray resultItemInfolist = new JSONArray();
                for (int i = 0; i < itemsSeq.length(); i++) {
                    JSONObject temp = itemsSeq.optJSONObject(i);
                    // The opt readers accept missing keys: an entry without price yields 0 and one
                    // without currency yields an empty string. Each output entry therefore carries
                    // all five keys.
                    Long itemSeq = temp.optLong("itemSeq");
                    String itemName = temp.optString("itemName");
                    String itemCode = temp.optString("marketItemId");
                    Long price = temp.optLong("price");
                    String currency = temp.optString("currency");

                    JSONObject itemInfo = new JSONObject();
                    try {
                        itemInfo.put("itemSeq", itemSeq);
                        itemInfo.put("itemName", itemName);
                        itemInfo.put("marketItemId", itemCode);
                        itemInfo.put("price", price);
                        itemInfo.put("currency", currency);
                    } catch (JSONException e) {
                        throw new InAppRuntimeException(e.getMessage());
                    }

                    resultItemInfolist.put(itemInfo);
                }

                // Success is reported with code 0 whatever the content; an empty input array
                // yields an empty list.
                callback.onCallback(new InAppResult(true, 0, "success"), resultItemInfolist);
            }
        });
    }
    

    @Override
    public void consumePurchase(final Payload payload, Object... extra) {

    }    
    
    @Override
    public void processesIncompletePurchases(Activity activity, final INECallback callback,JsonElement extra) {
        // Collects the current user's PURCHASED logs and sends them in one multiple-verification
        // request. It then splits the reply by code, deletes the logs in the success list and
        // reports both lists through the caller's callback.
        activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    JSONArray needsVerifyList = getNeedsVerifyList();
                    
                    requester.requestMultipleVerification(needsVerifyList, new InAppCallback<JsonElement>() {
                        
                        @Override
                        public void onCallback(INEResult result, JsonElement object) {
                            // A failed batch request passes the requester's result and payload
                            // straight to the caller, and nothing is deleted.
                            if (!result.isSuccess()) {
                                callback.onCallback(result, object);
                                return;
                            }
                            
                            try {
                                //(결제 성공) 실패한 목록 이 두개로 분류해야함.
                                JSONArray array = new JSONArray(object.toString());
                                JSONObject classifiedData = classifyList(array);
                                
                                // classifyList stores the ArrayList objects themselves in the
                                // JSONObject, so get returns those lists and the unchecked casts
                                // hold.
                                List<JSONObject> consumeList = (List<JSONObject>) classifiedData.get("successList");
                                List<JSONObject> failList = (List<JSONObject>) classifiedData.get("failList");
                                
                                JSONObject resultObject = new JSONObject();
                                
                                // Only the success list goes to deletePurchaseLog; entries that
                                // answered 2110 are left out of the deletion.
                                deletePurchaseLog(consumeList);
                                
                                setResultForProcessesIncompletePurchases(resultObject, consumeList, failList);
                                callback.onCallback(new InAppResult(true, 0, "success"),resultObject);
                                
                            } catch (JSONException e) {
                                // An unparsable reply ends in an unchecked exception thrown from
                                // inside the callback instead of a failure result.
                                throw new InAppRuntimeException(e.getMessage());
                            }
                        }
                    });
                    
                    
                } catch (JSONException e) {
                    throw new InAppRuntimeException(e.getMessage());
                }
            }
        });
    }    
    
    /**
     * local db에서 PURCHASED 상태인 현재 사용자의 로그를 가져와 검증 요청 목록을 만든다.
     */
    private JSONArray getNeedsVerifyList() throws JSONException {
       
        // Each PURCHASED log of the configured session becomes one request entry, with channel and
        // id taken from the session rather than the log. Putting null for receipt, currency and
        // price removes those keys. With no such logs the array is empty and is still sent.
        JSONArray params = new JSONArray();
        JSONObject temp;       
        
        PurchaseLogDaoHelper dao = PurchaseLogDaoHelperFactory.createInstance();
        UserSession userSession = InAppConfigurationManager.getInstance().getUserSession();
        List<PurchaseLog> purchaseSuccessList = dao.getListBy(PurchaseStatus.PURCHASED, userSession);        
        
        for (PurchaseLog pLog : purchaseSuccessList) {
            temp = new JSONObject();
            temp.put("verifyType", AbstractInAppRequester.VerifyType.PURCHASE);
            temp.put("paymentSeq", pLog.getPaymentSeq());
            temp.put("userChannel", userSession.getUserChannel());
            temp.put("userKey", userSession.getUserId());
            temp.put("receipt", null);
            temp.put("currency", null);
            temp.put("price", null);            
            params.put(temp);
        }
        return params;
    }

    /**
     * Splits verification results by their code field. Only the string "2110" goes to failList;
     * every other code, including a missing one read as an empty string, goes to successList. For
     * example, codes "0", "2110" and none give two successes and one failure. Currency and price
     * are put as null, so they are dropped from each entry.
     */
    private JSONObject classifyList(JSONArray array) throws JSONException {

        List<JSONObject> consumeList = new ArrayList<>();
        List<JSONObject> failList = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {

            JSONObject jobject = (JSONObject) array.get(i);
            String code = jobject.optString("code");
            // getString throws JSONException when an entry has no paymentSeq, which stops the
            // whole classification.
            String paymentSeq = jobject.getString("paymentSeq");

            JSONObject temp = new JSONObject();
            temp.put("paymentSeq", paymentSeq);
            temp.put("purchaseToken", jobject.opt("purchaseToken"));
            temp.put("itemSeq", jobject.opt("itemSeq"));
            temp.put("marketItemId", jobject.opt("marketItemId"));
            temp.put("currency", null);
            temp.put("price", null);            

            // 2110(서버측 오류)인 경우만 실패 목록으로 분류
            if (!code.equals("2110")) {
                consumeList.add(temp);
            } else {
                failList.add(temp);
            }
        }

        JSONObject finalObject = new JSONObject();
        finalObject.put("successList", consumeList);
        finalObject.put("failList", failList);

        return finalObject;

    }
    
    @Override
    public void verifyReceipt(Payload payload, Object... extra) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Not used in this library.
    }

    @Override
    public void onRestart() {
        // Not used in this library.
    }

    @Override
    public void onResume() {
        // Not used in this library.
        
    }

    @Override
    public void onDestroy() {
        // Not used in this library.
        
    }
}
