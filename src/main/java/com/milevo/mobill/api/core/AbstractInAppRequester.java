/*
 * Builds and sends the server requests behind the purchase flows. The reservation and
 * incomplete-purchase methods fill a JSONObject with app, user and item fields from
 * InAppConfigurationManager. Each method targets a URI made from the API host and an InAppApi path
 * and runs the request through a JSONRequestRunner, whose response reaches the caller's
 * InAppCallback through an InAppResponseListener. Reservation, multiple verification and
 * incomplete-purchase queries are JSON POSTs, item queries are GETs, and subclasses supply
 * requestVerification.
 */
package com.milevo.mobill.api.core;

import com.google.gson.JsonElement;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.net.AbstractRequest;
import com.milevo.mobill.net.HttpMethod;
import com.milevo.mobill.net.JSONRequestRunner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractInAppRequester {

    /**
     * Field names used in the JSON request bodies built below.
     */
    public static final String USER_CHANNEL_KEY = "userChannel";
    public static final String USER_KEY = "userKey";
    public static final String BILLING_ID_KEY = "billingUserId";
    public static final String APP_SEQ_KEY = "appSeq";
    public static final String ITEM_SEQ_KEY = "itemSeq";
    public static final String CURRENCY_KEY = "currency";
    public static final String PRICE_KEY = "price";
    public static final String MARKET_APP_KEY = "marketAppId";
    public static final String MARKET_ITEM_KEY = "marketItemId";
    public static final String RECEIPT_KEY = "receipt";
    public static final String SIGNATURE_KEY = "signature";
    public static final String VERIFY_TYPE_KEY = "verifyType";
    public static final String LOCATION_KEY = "location";

    public static final String PAYMENT_SEQ_KEY = "paymentSeq";

    public static final String RESPONSE_RESULT_KEY = "result";
    public static final String RESPONSE_CODE_KEY = "code";
    public static final String RESPONSE_MESSAGE = "message";

    public static final int DEFAULT_SUCCESS_CODE = 0;
    public static final int DEFAULT_FAILED_CODE = -1;
    
    public enum VerifyType {
        PURCHASE, CONSUME;
    }

    public enum LogLevel {
    	DEBUG,
    	INFO,
    	WARN,
    	ERROR;
    }

    /**
     * The reserve, verify and multiple-verify paths are format strings filled with the market id
     * of InAppConfiguration.inAppMarket; the query-purchases and consume paths are appended as
     * they are, and the items path is filled with the app id.
     */
    protected String getReserveApiUri() {
        return InAppConfiguration.getAPIHost() + String.format(InAppApi.RESERVE.getUri(), InAppConfiguration.inAppMarket.getMarketId());
    }

    protected String getVerifyApiUri() {
        return InAppConfiguration.getAPIHost() + String.format(InAppApi.VERIFY.getUri(), InAppConfiguration.inAppMarket.getMarketId());
    }

    protected String getMultipleVerifyApiUri() {
        return InAppConfiguration.getAPIHost()  + String.format(InAppApi.MULTIPLE_VERIFY.getUri(), InAppConfiguration.inAppMarket.getMarketId());
    }
    
    protected String getQueryPurchasesApiUri() {
        return InAppConfiguration.getAPIHost() + InAppApi.QUERY_PURCHASES.getUri();
    }

    protected String getConsueApiUri() {
        return InAppConfiguration.getAPIHost() + InAppApi.CONSUME.getUri();
    }

    protected String getQueryItemsApiUri() {
        return InAppConfiguration.getAPIHost() + String.format(InAppApi.QUERY_ITEMS.getUri(), Long.valueOf(InAppConfiguration.appId));
    }


	/**
	 * The verification list is sent under the key verfiyPaymentList; a JSONException from put
	 * propagates to the caller, whereas the other request builders wrap it in
	 * InAppRuntimeException.
	 */
	public void requestMultipleVerification(JSONArray jsonArray, final InAppCallback<JsonElement> callback) throws JSONException{
    	JSONObject json = new JSONObject();
    	json.put("verfiyPaymentList", jsonArray);
    	
    	AbstractRequest.Builder builder = new AbstractRequest.Builder(getMultipleVerifyApiUri()).method(HttpMethod.POST).enableJsonBody(true).params(json);
        JSONRequestRunner requestRunner = new JSONRequestRunner(builder);
        requestRunner.call(new InAppResponseListener(callback));
    }
    
    public final void requestReservation(INEItem item, final InAppCallback<JsonElement> callback) {

        JSONObject json = new JSONObject();
        // A JSON error here throws InAppRuntimeException, so a bad field fails the call
        // immediately and the callback is never invoked.
        try {
            json.put(APP_SEQ_KEY, InAppConfigurationManager.getInstance().getAppId());
            json.put(ITEM_SEQ_KEY, item.getItemId());
            json.put(CURRENCY_KEY, item.getCurrency());
            json.put(PRICE_KEY, item.getPrice());
            json.put(USER_CHANNEL_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserChannel());
            json.put(USER_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserId());
            // billingUserId carries the same user id as userKey.
            json.put(BILLING_ID_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserId());
            json.put(LOCATION_KEY, InAppConfigurationManager.getInstance().getLocale());

        } catch (JSONException e) {
            throw new InAppRuntimeException(e);
        }

        AbstractRequest.Builder builder = new AbstractRequest.Builder(getReserveApiUri()).method(HttpMethod.POST).enableJsonBody(true).params(json);

        JSONRequestRunner requestRunner = new JSONRequestRunner(builder);
        requestRunner.call(new InAppResponseListener(callback));
    }

    public abstract void requestVerification(JSONObject param, final InAppCallback<JsonElement> callback);

    public final void queryIncompletedPurchases(final InAppCallback<JsonElement> callback) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put(APP_SEQ_KEY, InAppConfigurationManager.getInstance().getAppId());
            json.put(USER_CHANNEL_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserChannel());
            json.put(USER_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserId());
        } catch (JSONException e) {
        	throw new InAppRuntimeException(e);
        }

        AbstractRequest.Builder builder = new AbstractRequest.Builder(getQueryPurchasesApiUri()).method(HttpMethod.POST).enableJsonBody(true).params(json);

        JSONRequestRunner requestRunner = new JSONRequestRunner(builder);
        requestRunner.call(new InAppResponseListener(callback));
    }

    /**
     * Sends no body parameters; the app id is carried in the URI.
     */
    public final void queryItems(final InAppCallback<JsonElement> callback) {
        AbstractRequest.Builder builder = new AbstractRequest.Builder(getQueryItemsApiUri()).method(HttpMethod.GET).enableJsonBody(true);
        JSONRequestRunner requestRunner = new JSONRequestRunner(builder);

        requestRunner.call(new InAppResponseListener(callback));
    }

    public final void queryTCConsoleItems(final InAppCallback<JsonElement> callbacks) {
        // Same endpoint as queryItems, with isAllItem=true added to the request.
        AbstractRequest.Builder builder = new AbstractRequest.Builder(getQueryItemsApiUri()).method(HttpMethod.GET).enableJsonBody(true).addParameter("isAllItem", true);

        JSONRequestRunner requestRunner = new JSONRequestRunner(builder);
        requestRunner.call(new InAppResponseListener(callbacks));
    }
}
