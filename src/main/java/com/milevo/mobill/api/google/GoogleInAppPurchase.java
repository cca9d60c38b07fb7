/*
 * Drives a Google in-app billing purchase for one payment through helper setup, inventory check,
 * purchase, server signature check, consumption and server receipt check, and also replays
 * purchases left unfinished. Each step ends asynchronously in a listener or requester callback.
 * That callback either reports an InAppResult error through callback or hands the next step to
 * statusCallback (needsLaunchPurchaseFlow, needsVerificationSignature, needsConsumePurchase,
 * needsVerificationReceipt, needsDeletePurchaseLog). The IabHelper in mIabHelper is shared by the
 * billing calls, so initializeInappHelper must finish setup before they run, and onDestroy
 * releases it. Purchases are tied to a user and a paymentSeq through the encoded developer
 * payload, and prices travel as micros converted to decimal units.
 */
package com.milevo.mobill.api.google;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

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
import com.milevo.mobill.api.google.model.Purchase;
import com.milevo.mobill.api.google.model.SkuDetails;
import com.milevo.mobill.api.google.service.IabHelper;
import com.milevo.mobill.api.google.service.IabResult;
import com.milevo.mobill.api.google.service.InProgressException;
import com.milevo.mobill.api.google.service.Inventory;
import com.milevo.mobill.api.google.util.IabException;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelper;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelperFactory;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.Payment;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;
import com.milevo.mobill.util.DebugLog;
import com.milevo.mobill.util.JsonHelper;
import com.milevo.mobill.util.ObjectUtils;
import com.pridalio.android.iap.logger.IapServiceLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GoogleInAppPurchase extends AbstractInAppPurchase {

	private static final String TAG = "[GoogleInAppPurchase]";

	private static final int RESPONSE_RESULT_ALREADY_OWN_CODE = 7; // Billing Response code: 7 -> BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED.

	/**
	 * Request code handed to IabHelper.launchPurchaseFlow when the purchase screen is opened.
	 */
	private static final int GOOGLE_INAPP_REQUEST = 109001;

	/**
	 * Null until initializeInappHelper builds it, and set back to null when setup fails or
	 * onDestroy runs; the purchase and consume listeners check for null and report an error
	 * instead of continuing.
	 */
	private IabHelper mIabHelper;

	public GoogleInAppPurchase(AbstractInAppRequester requesterComponent) {
		super(requesterComponent);
	}

	/**
	 * A helper whose setup is already done is reused by re-running initialize on the UI thread.
	 * Otherwise a new helper is built, its debug logging follows DebugLog, and setup starts; the
	 * setup listener either calls initialize or reports INAPP_INITIALIZED_ERROR. A failed setup,
	 * whether reported by the listener or thrown as IllegalStateException, nulls mIabHelper so the
	 * next call builds a fresh helper rather than reusing a broken one.
	 */
	@Override
	public void initializeInappHelper() {

		// Already initialized
		if (mIabHelper != null && mIabHelper.isSetupDone()) {
			// simply callback
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initialize();
				}
			});
			return;
		}

		final Activity mActivity = activity;
		mIabHelper = new IabHelper(mActivity);
		if (DebugLog.isEnable()) {
			mIabHelper.enableDebugLogging(true);
		}
		try {
			mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					IapServiceLogger.logInfo(payment, result, "mIabHelper setup finished");
					if (result.isSuccess()) {
						initialize();
					} else {
						InAppResult inappResult = new InAppResult(
								InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(), result.toString());
						IapServiceLogger.logError(payment, inappResult, "mIabHelper setup failed");
						callback.onCallback(inappResult, null);
						mIabHelper = null;
					}
				}
			});
		} catch (IllegalStateException e) {
			IapServiceLogger.logError(payment, e);
			mIabHelper = null;
			InAppResult initError = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(), e.getMessage());
			callback.onCallback(initError, null);
		}
	}

	/**
	 * Reports finished setup: when purchaseInInitialize is set the flow continues through
	 * statusCallback.onInitializeInappHelper, otherwise apiCallback gets a plain success result;
	 * with neither available only an error is logged and nobody is called back.
	 */
	private void initialize() {
		if (purchaseInInitialize) {
			statusCallback.onInitializeInappHelper();
		} else {
			if (apiCallback != null) {
				apiCallback.onCallback(new InAppResult(true, 0, "success"), null);
			} else
				IapServiceLogger.logError(payment, "purchaseInInitialize is false, apiCallback is null");
		}
	}

	/**
	 * Receives the outcome of launchPurchaseFlow. On success it fills payment's status, currency
	 * and price and passes the payload, receipt JSON and signature to
	 * statusCallback.needsVerificationSignature, which leads on to verifySignature; every failure
	 * ends with an InAppResult through callback instead.
	 */
	private IabHelper.OnIabPurchaseFinishedListener mIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			IapServiceLogger.logInfo(payment, result, String.format(Locale.getDefault(), "Purchase finished::purchase: %s", purchase));

			// The helper may have been disposed by onDestroy while the purchase screen was open,
			// so there is nothing left to query or consume with.
			if (mIabHelper == null) {
				InAppResult error = new InAppResult(
						InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(),
						result.toString()
				);
				IapServiceLogger.logError(payment, error, "mIabHelper is null");
				callback.onCallback(error, null);
				return;
			}

			if (result.isFailure() || purchase == null) {

				int errorCode;
				// Responses -1005 and 1 are reported to the caller as USER_CANCEL; any other
				// failure, and a success without a purchase object, become INAPP_PURCHASE_ERROR.
				if (result.getResponse() == -1005 || result.getResponse() == 1) {
					errorCode = InAppExceptionType.USER_CANCEL.getErrorCode();
				} else {
					errorCode = InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode();
				}

				InAppResult error = new InAppResult(errorCode, result.toString());
				IapServiceLogger.logError(payment, error, "purchase failed");
				callback.onCallback(error, null);

			} else {

				// The payload is the one encoded into the purchase by launchPurchaseFlow, so it
				// carries the paymentSeq, user session and any price details captured when the
				// purchase started.
				Payload payload = getPayloadByEncodedValue(purchase.getDeveloperPayload());

				IapServiceLogger.logInfo(payment, "Purchase is " + purchase.getSku() + ". Starting Google Iab Consumption. Payload is " + payload);

				String currency = payload.getCurrency();
				long priceMicros = payload.getPriceMicros();

				// A payload built without SKU details has no currency or zero micros, so the price
				// is looked up again with a blocking inventory query for this one SKU; if the
				// query returns no details the empty values are kept.
				if (TextUtils.isEmpty(currency) || priceMicros == 0) {

					Inventory inventory;
					try {
						inventory = mIabHelper.queryInventory(true, Collections.singletonList(purchase.getSku()));
					} catch (IabException e) {
						InAppResult error = new InAppResult(
								InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),
								e.getMessage()
						);
						IapServiceLogger.logError(payment, e);
						callback.onCallback(error, null);
						return;
					}
					if (inventory != null) {
						SkuDetails skuDetails = inventory.getSkuDetails(purchase.getSku());
						if (skuDetails != null) {
							priceMicros = skuDetails.getPriceMicros();
							currency = skuDetails.getCurrency();
						}
					}
				}

				// The payment moves to PURCHASED here; verifySignature later moves it to
				// VERIFIED_SIGNATURE once the server accepts it and the paymentSeq matches.
				payment.setStatus(Payment.PaymentStatus.PURCHASED);
				payment.setCurrency(currency);
				payment.setPrice(getPrice(priceMicros));
				statusCallback.needsVerificationSignature(payload, purchase.getOriginalJson(), purchase.getSignature());
			}
		}
	};

	private static final BigDecimal DEVIDE_PRICE_MICRO_VALUE = new BigDecimal(1000000);
	/**
	 * Divides micros by one million as an exact BigDecimal division, then narrows to float.
	 * Example: 1990000 micros gives 1.99 and 0 micros gives 0.0.
	 */
	private Float getPrice(long micros) {
		return new BigDecimal(micros).divide(DEVIDE_PRICE_MICRO_VALUE).floatValue();
	}

	/**
	 * Checks the store inventory for payment's market item before buying. An owned item bought by
	 * the current user is resumed at verifySignature, an owned item with no purchase naming the
	 * current user is refused, and an item not owned starts a new purchase through
	 * statusCallback.needsLaunchPurchaseFlow. An InProgressException from the helper is reported
	 * as INAPP_IN_PROGRESS_ERROR.
	 */
	@Override
	public void queryInventory() {
		DebugLog.i("query Inventory");

		IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				IapServiceLogger.logInfo(payment, result, "queryInventory::queryInventoryAsync.onQueryInventoryFinished");

				// The market item id is only checked after the query finishes, so an empty id
				// still starts a query but ends in an error here.
				if (ObjectUtils.isEmpty(payment.getMarketItemId())) {
					InAppResult error = new InAppResult(
							InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),
							"purchase: market item id is NULL."
					);
					IapServiceLogger.logError(payment, error, "marketId is empty");
					callback.onCallback(error, null);
					return;
				}

				if (result.isFailure() || inventory == null) {
					InAppResult error = new InAppResult(
							InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),
							result.toString()
					);
					IapServiceLogger.logError(payment, error, "result is failed or inventory is null");
					callback.onCallback(error, null);
					return;
				}

				// 상품의 구매내역이 있는지 확인
				List<Purchase> list = inventory.getAllPurchases();
				// First purchase in the inventory whose SKU equals the market item id, regardless
				// of which user bought it.
				Purchase purchase = getMatchedInventoryItem(list, payment.getMarketItemId());

				if (!ObjectUtils.isEmpty(purchase)) {
					// 구매 내역이 있을때는 동일한 userID로 구매했는지 확인 후 다른 userID 로 구매했으면 구매불가
					Purchase purchaseOwned = getMatchedInventoryItemByMarketItemIdAndUserID(list,
					    payment.getMarketItemId(), InAppConfigurationManager.getInstance().getUserSession().getUserId());

					// A match on both SKU and the session's user id means this user already paid
					// but the flow did not finish, so the earlier purchase is sent to signature
					// verification instead of buying again.
					if (!ObjectUtils.isEmpty(purchaseOwned)) {
						Payload developerPayload = getPayloadByEncodedValue(purchaseOwned.getDeveloperPayload());

						String currency = developerPayload.getCurrency();
						String legacyLocalizedPrice = developerPayload.getPrice();
						long priceMicros = developerPayload.getPriceMicros();

						// Here the legacy localized price string counts too: if any of currency,
						// localized price or micros is missing, all three are replaced from the
						// inventory's SKU details when those exist.
						if (TextUtils.isEmpty(currency) || TextUtils.isEmpty(legacyLocalizedPrice) ||  priceMicros == 0) {
							SkuDetails skuDetails = inventory.getSkuDetails(purchaseOwned.getSku());
							if (skuDetails != null) {
								legacyLocalizedPrice = skuDetails.getPrice();
								priceMicros = skuDetails.getPriceMicros();
								currency = skuDetails.getCurrency();
							}
						}

						IapServiceLogger.logInfo(
								payment,
								String.format(Locale.getDefault(), "found existed purchaseOwned, sku: %s, price: %s, paymentSeq: %s, userID: %s",
								purchaseOwned.getSku(), legacyLocalizedPrice,
										developerPayload.getPaymentSeq(), developerPayload.getUserSession().getUserId()));

						payment.setCurrency(currency);
						payment.setPrice(getPrice(priceMicros));

						verifySignature(developerPayload, purchaseOwned.getOriginalJson(), purchaseOwned.getSignature());
					} else {
						// 다른게정으로 구매한 경우이므로 구매 할 수 없다.
						InAppResult error;
						// The item is owned but no purchase of it carries the current user id; the
						// error message adds the owning user id when the matched purchase's
						// payload has one.
						Payload payload = getPayloadByEncodedValue(purchase.getDeveloperPayload());
						if (!ObjectUtils.isEmpty(payload)
								&& !ObjectUtils.isEmpty(payload.getUserSession())
								&& !TextUtils.isEmpty(payload.getUserSession().getUserId())) {
							error = new InAppResult(
									InAppExceptionType.INAPP_PURCHASE_ERROR_ALREADY_PURCHASED_AT_OTHER_ACCOUNT.getErrorCode(),
									InAppExceptionType.INAPP_PURCHASE_ERROR_ALREADY_PURCHASED_AT_OTHER_ACCOUNT.getMessage()
											+ "\nuser ID: " + payload.getUserSession().getUserId()
							);
						} else {
							error = new InAppResult(
									InAppExceptionType.INAPP_PURCHASE_ERROR_ALREADY_PURCHASED_AT_OTHER_ACCOUNT.getErrorCode(),
									InAppExceptionType.INAPP_PURCHASE_ERROR_ALREADY_PURCHASED_AT_OTHER_ACCOUNT.getMessage()
							);
						}
						IapServiceLogger.logError(payment, error, "purchaseOwned is empty");
						callback.onCallback(error, null);
					}
				} else {
					Payload payload;

					// The new payload carries the SKU's price, micros and currency when the
					// inventory has details for the item, otherwise only paymentSeq and the user
					// session, which is why the purchase listener looks the price up again later.
					if (inventory != null && inventory.hasDetails(payment.getMarketItemId())) {
						SkuDetails skuDetails = inventory.getSkuDetails(payment.getMarketItemId());
						payload = new Payload(payment.getPaymentSeq(), skuDetails.getPrice(), skuDetails.getPriceMicros(), skuDetails.getCurrency(),
								InAppConfigurationManager.getInstance().getUserSession());
					} else {
						payload = new Payload(payment.getPaymentSeq(), InAppConfigurationManager.getInstance().getUserSession());
					}

					statusCallback.needsLaunchPurchaseFlow(payload);
				}
			}
		};

		// The query covers this one SKU only; if it cannot be started the error goes to callback
		// and no later step runs.
		try {
			mIabHelper.queryInventoryAsync(true, Collections.singletonList(payment.getMarketItemId()),
					mGotInventoryListener);
		} catch (InProgressException e) {
			InAppResult error = new InAppResult(
					InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getErrorCode(),
					InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getMessage()
			);
			IapServiceLogger.logError(payment, error, "queryInventory failed");
			callback.onCallback(error, null);
		}
	}

	/**
	 * Linear search returning the first purchase whose SKU equals marketItemId, or null for an
	 * empty list or no match.
	 */
	private Purchase getMatchedInventoryItem(List<Purchase> list, String marketItemId) {
		if (!ObjectUtils.isEmpty(list)) {
			DebugLog.d("Inventory has purchases! list count = %d, purchases = %s", list.size(), list);
			for (Purchase purchase : list) {
				if (purchase.getSku().equals(marketItemId)) {
					return purchase;
				}
			}
		}
		return null;
	}

	/**
	 * Like getMatchedInventoryItem, but the decoded payload's user id must also equal userId;
	 * purchases whose payload lacks a session or user id are skipped, so a null userId never
	 * matches.
	 */
	private Purchase getMatchedInventoryItemByMarketItemIdAndUserID(List<Purchase> list, String marketItemId, String userId) {
		if (!ObjectUtils.isEmpty(list)) {
			DebugLog.d("Inventory has purchases! list count = %d, purchases = %s, userId: %s", list.size(), list, userId);
			for (Purchase purchase : list) {
				Payload developerPayload = getPayloadByEncodedValue(purchase.getDeveloperPayload());
				if (!ObjectUtils.isEmpty(developerPayload)
				    && !ObjectUtils.isEmpty(developerPayload.getUserSession())
				    && !ObjectUtils.isEmpty(developerPayload.getUserSession().getUserId())) {
					if (purchase.getSku().equals(marketItemId)
							&& developerPayload.getUserSession().getUserId().equals(userId)) {
						DebugLog.d("found purchases! developerPayload.getUserSession().getUserId(): %s", developerPayload.getUserSession().getUserId());
						return purchase;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Opens the store purchase screen for payment's market item with the payload encoded as
	 * developer payload, so later steps and queryInventory can recover paymentSeq, user and price
	 * from the purchase; mIabPurchaseFinishedListener receives the result.
	 */
	@Override
	public void launchPurchaseFlow(Payload payload) {
		IapServiceLogger.logInfo(payment, String.format(Locale.getDefault(), "Google IAB LaunchPurchaseFlow, Developer Payload: %s", payload));
		try {
			mIabHelper.launchPurchaseFlow(activity, payment.getMarketItemId(), GOOGLE_INAPP_REQUEST, mIabPurchaseFinishedListener, getEncodedPayloadString(payload));
		} catch (InProgressException e) {
			InAppResult error = new InAppResult(
					InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getErrorCode(),
					InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getMessage()
			);
			IapServiceLogger.logError(payment, error, "IabHelper launchPurchaseFlow failed");
			callback.onCallback(error, null);
		}
	}

	/**
	 * Consumes a purchase rebuilt from the receipt JSON in extras[0] and the signature in
	 * extras[1], the same order verifySignature passes to statusCallback.needsConsumePurchase. The
	 * consume call runs on the UI thread and its outcome goes to mConsumeFinishedListener.
	 */
	@Override
	public void consumePurchase(Payload payload, Object... extras) {
		final Purchase mPurchase;

		String originalJson = (String) extras[0];
		String signature = (String) extras[1];

		Purchase purchase = null;
		try {
			purchase = new Purchase("inapp", originalJson, signature);
		} catch (JSONException e) {
			IapServiceLogger.logError(payment, e);
		}

		IapServiceLogger.logInfo(payment, payload, "mIabHelper consumeAsync start");

		// Copied into a final local because the Runnable below can only capture final or
		// effectively final variables.
		mPurchase = purchase;

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mIabHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
				} catch (InProgressException e) {
					InAppResult error = new InAppResult(
							InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getErrorCode(),
							InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getMessage()
					);
					IapServiceLogger.logError(payment, error, "consume failed");
					callback.onCallback(error, null);
				}
			}
		});
	}

	/**
	 * Ends a single consume. On success the payment becomes CONSUMED and the decoded payload plus
	 * receipt JSON go to statusCallback.needsVerificationReceipt, which leads on to verifyReceipt;
	 * a disposed helper or a failed consume ends with INAPP_CONSUME_ERROR.
	 */
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			IapServiceLogger.logInfo(payment, result, "Consumption finished. Purchase: " + purchase);

			if (mIabHelper == null) {
				DebugLog.d("mIabHelper is null");
				InAppResult error = new InAppResult(
						InAppExceptionType.INAPP_CONSUME_ERROR.getErrorCode(),
						"mIabHelper is null::" + result.toString()
				);
				IapServiceLogger.logError(payment, error, "mIabHelper is null");
				callback.onCallback(error, null);
				return;
			}

			if (!result.isConsumeSuccess()) {
				IapServiceLogger.logError(payment, result, "Consume flow has been failed");
				InAppResult error = new InAppResult(
						InAppExceptionType.INAPP_CONSUME_ERROR.getErrorCode(),
						result.toString()
				);
				callback.onCallback(error, null);
			} else {
				// A not-owned item still counts as a consume success here, so it is only logged
				// and the flow continues to receipt verification.
				if (result.isNotOwnedItem()) {
					IapServiceLogger.logDebug(payment, result, "Item not owned");
				}

				payment.setStatus(Payment.PaymentStatus.CONSUMED);

				Payload developerPayload = getPayloadByEncodedValue(purchase.getDeveloperPayload());

				statusCallback.needsVerificationReceipt(developerPayload, purchase.getOriginalJson());
			}
		}
	};

	/**
	 * Forwards activity results to the helper; results it does not claim are only logged, and
	 * nothing is done once the helper is gone.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.i("onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");

		if (mIabHelper == null) {
			DebugLog.d("mIabHelper is null");
			return;
		}

		// Pass on the activity result to the helper for handling
		if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
			DebugLog.i("onActivityResult, handleActivityResult is false.");
		} else {
			DebugLog.i("onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * Releases the helper; listeners that fire afterwards and onActivityResult then find
	 * mIabHelper null.
	 */
	@Override
	public void onDestroy() {
		DebugLog.i("onDestroy.");

		if (mIabHelper != null) {
			mIabHelper.dispose();
		}

		mIabHelper = null;
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
		DebugLog.d("onResume()");
	}

	/**
	 * Sends a PURCHASE verification request with the receipt JSON from extras[0] and the signature
	 * from extras[1]. On success the payment becomes VERIFIED_SIGNATURE when it is the payload's
	 * payment, and statusCallback.needsConsumePurchase continues with consumption; a failed check
	 * passes the server result and body straight to callback.
	 */
	@Override
	public void verifySignature(final Payload payload, Object... extras) {
		String originalJson = (String) extras[0];
		String signature = (String) extras[1];

		String currency = payment.getCurrency();
		float price = payment.getPrice();

		// When payment has no currency or a non-positive price, both are read from the developer
		// payload inside the receipt JSON. Example: zero micros still passes the >= 0 test, so a
		// payload with a currency but zero micros sends price 0.0.
		if (TextUtils.isEmpty(currency) || price <= 0) {
			String developerPayloadEncoded = getDeveloperPayload(originalJson);
			if (developerPayloadEncoded != null) {
				Payload developerPayload = getPayloadByEncodedValue(developerPayloadEncoded);
				if (!TextUtils.isEmpty(developerPayload.getCurrency()) && developerPayload.getPriceMicros() >= 0) {
					currency = developerPayload.getCurrency();
					price = getPrice(developerPayload.getPriceMicros());
				}
			}
		}

		JSONObject params = new JSONObject();
		try {
			params.put("verifyType", AbstractInAppRequester.VerifyType.PURCHASE);
			// userKey and userChannel come from the payload rather than the current session, so a
			// resumed purchase is verified for the user recorded in it.
			params.put("paymentSeq", payload.getPaymentSeq());
			params.put("userKey", payload.getUserSession().getUserId());
			params.put("userChannel", payload.getUserSession().getUserChannel());
			params.put("receipt", originalJson);
			params.put("signature", signature);
			params.put("currency", currency);
			params.put("price", price);
		} catch (JSONException e) {
			IapServiceLogger.logError(payment, e);
			throw new InAppRuntimeException(e.getMessage());
		}

		final String validReceipt = originalJson;
		final String validSignature = signature;

		requester.requestVerification(params, new InAppCallback<JsonElement>() {
			@Override
			public void onCallback(INEResult result, JsonElement jsonObj) {
				IapServiceLogger.logInfo(payment, result, "requestVerification finished.");
				if (!result.isSuccess()) {
					IapServiceLogger.logError(payment, "payload: " + String.valueOf(payload));
					callback.onCallback(result, jsonObj);
				} else {
					// A purchase for another paymentSeq leaves the current payment's status
					// untouched, but the flow still moves on to consumption.
					if (payment.getPaymentSeq().equals(payload.getPaymentSeq())) {
						payment.setStatus(Payment.PaymentStatus.VERIFIED_SIGNATURE);
					}
					statusCallback.needsConsumePurchase(payload, validReceipt, validSignature);
				}
			}
		});
	}

	/**
	 * Sends a CONSUME verification request with the receipt JSON from extras[0]. On success it
	 * advances the status when the paymentSeq matches, asks statusCallback to delete the purchase
	 * log for this paymentSeq, and gives callback the server body parsed as an org.json
	 * JSONObject; if parsing fails, callback gets the success result with null data.
	 */
	@Override
	public void verifyReceipt(final Payload payload, Object... extras) {
		String originalJson = (String) extras[0];

		JSONObject params = new JSONObject();
		try {
			params.put("verifyType", AbstractInAppRequester.VerifyType.CONSUME);
			params.put("paymentSeq", payload.getPaymentSeq());
			params.put("userKey", payload.getUserSession().getUserId());
			params.put("userChannel", payload.getUserSession().getUserChannel());
			params.put("receipt", originalJson);
		} catch (JSONException e) {
			IapServiceLogger.logError(payment, e);
			throw new InAppRuntimeException(e.getMessage());
		}

		requester.requestVerification(params, new InAppCallback<JsonElement>() {
			@Override
			public void onCallback(INEResult result, JsonElement jsonObj) {
				IapServiceLogger.logInfo(payment, result, "verification receipt finished. payload: " + String.valueOf(payload));
				if (!result.isSuccess()) {
					callback.onCallback(result, jsonObj);
				} else {

					JSONObject JsonResult = null;
					try {
						JsonResult = new JSONObject(jsonObj.toString());
					} catch (JSONException e) {
						DebugLog.e(e);
						IapServiceLogger.logError(payment, e);
					}

					if (payment.getPaymentSeq().equals(payload.getPaymentSeq())) {
						payment.setStatus(Payment.PaymentStatus.VERIFIED_RECEIPT);
					}

					statusCallback.needsDeletePurchaseLog(payload.getPaymentSeq());

					callback.onCallback(result, JsonResult);
				}
			}
		});
	}

	/**
	 * Looks up store prices for the items in the array, each read by marketItemId, and answers
	 * through the callback parameter, not the field, with one object per item holding itemSeq,
	 * itemName, marketItemId, price, currency and localizedPrice. Items without SKU details are
	 * left out, so the result can be shorter than items.
	 */
	@Override
	public void queryItemDetails(final Activity activity, final JSONArray items, final INECallback callback) {
		ArrayList<String> marketItemIds = new ArrayList<>();

		for (int i = 0; i < items.length(); i++) {
			marketItemIds.add(items.optJSONObject(i).optString("marketItemId"));
		}

		IabHelper.QueryInventoryFinishedListener queryItemDetailsListener = new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result,Inventory inventory) {
				IapServiceLogger.logInfo(payment, result, "queryItemDetails::onQueryInventoryFinished");
				if (!result.isSuccess()) {
					InAppResult error = new InAppResult(
							InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),
							result.getMessage()
					);
					IapServiceLogger.logError(payment, error, "queryInventory result failed");
					callback.onCallback(error, null);
					return;
				}

				JSONArray jsonArray = new JSONArray();
				for(int i = 0; i < items.length(); i++){
					JSONObject item = items.optJSONObject(i);
					Long itemSeq = item.optLong("itemSeq");
					String itemName = item.optString("itemName");
					String marketItemId = item.optString("marketItemId");
					SkuDetails skuDetails = inventory.getSkuDetails(marketItemId);
					if(skuDetails!=null){
						long priceMicros = skuDetails.getPriceMicros();
						String currency = skuDetails.getCurrency();
						String localizedPrice = skuDetails.getPrice();

						JSONObject jsonObject = new JSONObject();

						try {
							jsonObject.put("itemSeq", itemSeq);
							jsonObject.put("itemName", itemName);
							jsonObject.put("marketItemId", marketItemId);
							// Example: priceMicros 2500000 is stored as price 2.5 next to the
							// store's own localized price string.
							jsonObject.put("price", getPrice(priceMicros));
							jsonObject.put("currency", currency);
							jsonObject.put("localizedPrice",localizedPrice);
						} catch (JSONException e) {
							IapServiceLogger.logError(payment, e);
							throw new InAppRuntimeException(e.getMessage());
						}
						jsonArray.put(jsonObject);
					}
				}
				callback.onCallback(new InAppResult(true, 0, "success"), jsonArray);
			}
		};
		try {
			mIabHelper.queryInventoryAsync(true, marketItemIds, queryItemDetailsListener);
		} catch (InProgressException ex) {
			InAppResult error = new InAppResult(
					InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getErrorCode(),
					InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getMessage()
			);
			IapServiceLogger.logError(payment, error, "IabHelper queryInventory failed");
			callback.onCallback(error, null);
		}
	}

	/**
	 * Recovers the current user's purchases that never completed: those still unconsumed in the
	 * inventory or logged as PURCHASED, and those logged as CONSUMED but not yet receipt-verified.
	 * All of them go to the server in one requestMultipleVerification call. Verified entries have
	 * their purchase logs deleted, those the server marks for consumption are consumed, and the
	 * callback parameter receives the success and fail lists.
	 */
	@Override
	public void processesIncompletePurchases(final Activity activity, final INECallback callback, JsonElement itemList) {

		// Market item ids come from itemList[].marketItemId in the given JSON; a parse error is
		// only logged, and the query still runs with whatever ids were gathered.
		List<String> marketItemIds = new ArrayList<>();
		try {
			JSONObject object = new JSONObject(itemList.toString());
			JSONArray jsonArray = object.getJSONArray("itemList");
			for (int i = 0; i < jsonArray.length(); i++) {
				marketItemIds.add(jsonArray.optJSONObject(i).optString("marketItemId"));
			}
		} catch (JSONException e) {
			IapServiceLogger.logError(payment, e);
		}

		IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
				IapServiceLogger.logInfo(payment, result, "processesIncompletePurchases::queryInventoryAsync.onQueryInventoryFinished");
				// A failed query or missing inventory is reported here as INAPP_INITIALIZED_ERROR,
				// not as a purchase error.
				if (result.isSuccess() && inventory != null) {
					try {
						final JSONArray unConsumeList = getUnConsumePurchases(inventory);
						JSONArray consumeList = getConsumePurchasesNeededVerifyReceipt(inventory);

						// Unconsumed entries come first, then consumed ones, in the batch sent to
						// the server.
						JSONArray targets = JsonHelper.concat(unConsumeList, consumeList);

						// With nothing to recover, the caller gets empty success and fail lists
						// without the server being contacted.
						if (targets.length() == 0) {
							JSONObject toReturn = new JSONObject();
							setResultForProcessesIncompletePurchases(toReturn, new ArrayList<JSONObject>(), new ArrayList<JSONObject>());
							IapServiceLogger.logDebug(payment, "targets.length() is 0");
							callback.onCallback(new InAppResult(true, 0, "success"), toReturn);
							return;
						}

						requester.requestMultipleVerification(targets, new InAppCallback<JsonElement>() {
							@Override
							public void onCallback(INEResult result, JsonElement jsonElement) {
								IapServiceLogger.logInfo(payment, result, "requestMultipleVerification finished");
								if (!result.isSuccess()) {
									callback.onCallback(result, jsonElement);
								} else {
									try {
										JSONArray responses = new JSONArray(jsonElement.toString());
										// Only unConsumeList is searched when a response asks for
										// consumption, since consumed log entries have nothing
										// left to consume.
										JSONObject classified = classifyList(responses, unConsumeList, inventory);
										final List<JSONObject> successList = (List<JSONObject>) classified.get("successList");
										final List<JSONObject> failList = (List<JSONObject>) classified.get("failList");
										final List<Purchase> needsConsumeList = (List<Purchase>) classified.get("needsConsumeList");

										final JSONObject toReturnResult = new JSONObject();

										// delete purchaseLog (success)
										deletePurchaseLog(successList);

										// Logs of every verified entry have already been passed to
										// deletePurchaseLog at this point, including any the
										// consumption below later moves to failList; with nothing
										// to consume the result is returned at once.
										if (needsConsumeList.isEmpty()) {
											setResultForProcessesIncompletePurchases(toReturnResult, successList, failList);
											IapServiceLogger.logDebug(payment, "needsConsumeList.isEmpty(): " + needsConsumeList.isEmpty() +
													", toReturnResult: " + toReturnResult);
											callback.onCallback(new InAppResult(true, 0, "success"), toReturnResult);
										}
										else {
											// Consumption starts on the UI thread. The batch
											// listener receives purchases and results as parallel
											// lists and, for each failed consume other than a
											// not-owned item, moves the entry with that paymentSeq
											// from successList to failList before replying.
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
														@Override
														public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
															IapServiceLogger.logInfo(payment, "processesIncompletePurchases::consumeAsync::results: " + results);
															for (int i = 0; i < purchases.size(); i++) {
																Payload payload = getPayloadByEncodedValue(purchases.get(i).getDeveloperPayload());
																IabResult result = results.get(i);
																try {
																	if (result.isFailure()) {
																		JSONObject outputByPaymentSeq = pickOutByPaymentSeq(successList, payload.getPaymentSeq());
																		// Example: if the second of two consumed purchases
																		// fails with an error other than not-owned, its
																		// entry leaves successList, and the reply holds one
																		// success and one failure.
																		if (outputByPaymentSeq != null && !result.isNotOwnedItem()) {
																			successList.remove(outputByPaymentSeq);
																			failList.add(outputByPaymentSeq);
																		}
																	}
																} catch (JSONException e) {
																	IapServiceLogger.logError(payment, e);
																	throw new InAppRuntimeException(e.getMessage());
																}
															}
															setResultForProcessesIncompletePurchases(toReturnResult, successList, failList);
															IapServiceLogger.logInfo(payment, "processesIncompletePurchases::consumeAsync done. toReturnResult: " + toReturnResult);
															callback.onCallback(new InAppResult(true, 0, "success"), toReturnResult);
														}
													};
													try {
														mIabHelper.consumeAsync(needsConsumeList, mConsumeMultiFinishedListener);
													} catch (InProgressException ex) {
														InAppResult error = new InAppResult(
																InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getErrorCode(),
																InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getMessage()
														);
														IapServiceLogger.logError(payment, error, "consume failed");
														callback.onCallback(error, null);
													}
												}
											});
										}
									} catch (JSONException e) {
										IapServiceLogger.logError(payment, e);
										throw new InAppRuntimeException(e.getMessage());
									}
								}
							}
						});
					} catch (JSONException e) {
						IapServiceLogger.logError(payment, e);
						throw new InAppRuntimeException(e.getMessage());
					}
				} else {
					InAppResult error = new InAppResult(
							InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(),
							InAppExceptionType.INAPP_INITIALIZED_ERROR.getMessage()
					);
					IapServiceLogger.logError(payment, error, "result is failed or inventory is null");
					callback.onCallback(error, null);
				}
			}
		};

		// Starts the inventory query for the collected ids; every step above runs inside its
		// listener.
		try {
			mIabHelper.queryInventoryAsync(true, marketItemIds, queryInventoryListener);
		} catch (InProgressException ex) {
			InAppResult error = new InAppResult(
					InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getErrorCode(),
					InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getMessage()
			);
			IapServiceLogger.logError(payment, error, "queryInventory failed");
			callback.onCallback(error, null);
		}
	}

	/**
	 * 구글인앱의 정상적으로 결제성공했지만 아직 소비되지 않은 구매내역을 검색한다.
	 *
	 * @param inventory
	 * @return
	 * @throws JSONException
	 */
	private JSONArray getUnConsumePurchases(Inventory inventory) throws JSONException {
		JSONArray jsonPurchases = new JSONArray();

		UserSession mUser = InAppConfigurationManager.getInstance().getUserSession();

		List<Purchase> list = inventory.getAllPurchases();

		// paymentSeqs of the inventory purchases, used below to skip log entries that describe the
		// same purchase.
		Set<String> set = new HashSet<>();

		// get UnConsumePurchases from Inventory
		for (Purchase purchase : list) {
			JSONObject jsonObject = new JSONObject();
			Payload developerPayload = getPayloadByEncodedValue(purchase.getDeveloperPayload());

			// Only purchases whose payload session matches the current user's channel and id are
			// collected; purchases of other users are ignored.
			if (developerPayload.getUserSession() != null &&
					mUser.getUserChannel() == developerPayload.getUserSession().getUserChannel()
					&& mUser.getUserId().equals(developerPayload.getUserSession().getUserId())) {
				String currency = developerPayload.getCurrency();
				long priceMicros = developerPayload.getPriceMicros();

				// Missing currency or zero micros in the payload fall back to the SKU details, and
				// stay as they are when the inventory has none.
				if (TextUtils.isEmpty(currency) || priceMicros == 0) {
					SkuDetails skuDetails = inventory.getSkuDetails(purchase.getSku());
					if (skuDetails != null) {
						priceMicros = skuDetails.getPriceMicros();
						currency = skuDetails.getCurrency();
					}
				}

				String paymentSeq = developerPayload.getPaymentSeq();

				// A purchase without a paymentSeq is still sent to the server but cannot suppress
				// any log entry.
				if (!TextUtils.isEmpty(paymentSeq))
					set.add(paymentSeq);

				jsonObject.put("verifyType", AbstractInAppRequester.VerifyType.PURCHASE);
				jsonObject.put("paymentSeq", paymentSeq);
				jsonObject.put("userChannel", mUser.getUserChannel());
				jsonObject.put("userKey", mUser.getUserId());
				jsonObject.put("receipt", purchase.getOriginalJson());
				jsonObject.put("signature", purchase.getSignature());
				jsonObject.put("currency", currency);
				jsonObject.put("price", getPrice(priceMicros));

				jsonPurchases.put(jsonObject);
			}
		}

		// get UnConsumePurchases from PurchaseLog
		JSONArray purchaseLogs = getPurchaseLog(inventory, PurchaseStatus.PURCHASED);

		for (int i = 0; i < purchaseLogs.length(); i++) {
			String paymentSeq = ((JSONObject)purchaseLogs.get(i)).optString("paymentSeq");

			// Example: inventory purchases with seqs A and B plus PURCHASED logs A and C give A
			// and B from the inventory and C from the log.
			if (!TextUtils.isEmpty(paymentSeq) && !set.contains(paymentSeq)) {
				jsonPurchases.put(purchaseLogs.get(i));
			}
		}

		return jsonPurchases;
	}

	/**
	 * 구글인앱의 정상적으로 결제성공하고 소비된 구매내역이지만 영수증검증은 통과하지 못한 구매내역을 검색한다.
	 *
	 * @param inventory
	 * @return
	 * @throws JSONException
	 */
	private JSONArray getConsumePurchasesNeededVerifyReceipt(Inventory inventory) throws JSONException {
		return getPurchaseLog(inventory, PurchaseStatus.CONSUMED);
	}

	/**
	 * PurchaseLog DB에 저장되어 있는  결제내역을 검색한다. (서버에서 아직 검증이 되지 않은 내역임)
	 *
	 * @param inventory
	 * @param status
	 * @return
	 * @throws JSONException
	 */
	private JSONArray getPurchaseLog(Inventory inventory, PurchaseStatus status) throws JSONException {
		JSONArray jsonArray = new JSONArray();

		// Builds one verification request per stored log of the given status for the current user,
		// using the stored receipt and signature; PURCHASED maps to the PURCHASE verify type and
		// any other status to CONSUME.
		PurchaseLogDaoHelper dao = PurchaseLogDaoHelperFactory.createInstance();
		UserSession mUser = InAppConfigurationManager.getInstance().getUserSession();
		List<PurchaseLog> list = dao.getListBy(status, mUser);

		for (PurchaseLog log : list) {
			JSONObject jsonObject = new JSONObject();
			SkuDetails skuDetails = inventory.getSkuDetails(log.getMarketItemId());

			jsonObject.put("verifyType", status == PurchaseStatus.PURCHASED ? AbstractInAppRequester.VerifyType.PURCHASE : AbstractInAppRequester.VerifyType.CONSUME);
			jsonObject.put("paymentSeq", log.getPaymentSeq());
			jsonObject.put("userChannel", mUser.getUserChannel());
			jsonObject.put("userKey", mUser.getUserId());
			jsonObject.put("receipt", log.getReceipt());
			jsonObject.put("signature", log.getSignature());
			// Currency and price are added only when the inventory has details for the logged
			// item, so an entry may lack both.
			if (skuDetails != null) {
				jsonObject.put("currency", skuDetails.getCurrency());
				jsonObject.put("price", getPrice(skuDetails.getPriceMicros()));
			}

			jsonArray.put(jsonObject);
		}

		return jsonArray;
	}

	/**
	 * 서버 검증 응답을 successList, failList, needsConsumeList 로 분류한다.
	 */
	private JSONObject classifyList(JSONArray jsonArray, JSONArray originalPurchases, Inventory inventory) throws JSONException {
		List<Purchase> needsConsumeList = new ArrayList<>();
		List<JSONObject> successList = new ArrayList<>();
		List<JSONObject> failList = new ArrayList<>();
		// Each server response becomes a summary with paymentSeq, purchaseToken, itemSeq,
		// marketItemId and the SKU's currency and price, which are null when the inventory lacks
		// details.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.get(i);
			int code = jsonObject.optInt("code");
			boolean consumeNecessity = jsonObject.optBoolean("consumeNecessity");
			String paymentSeq = jsonObject.getString("paymentSeq");

			SkuDetails skuDetails = inventory.getSkuDetails(jsonObject.optString("marketItemId"));
			JSONObject price = new JSONObject();
			price.put("paymentSeq", paymentSeq);
			price.put("purchaseToken", jsonObject.opt("purchaseToken"));
			price.put("itemSeq", jsonObject.opt("itemSeq"));
			price.put("marketItemId", jsonObject.opt("marketItemId"));
			price.put("currency", skuDetails == null ? null : skuDetails.getCurrency());
			price.put("price", skuDetails == null ? null : getPrice(skuDetails.getPriceMicros()));

			// optInt reads a missing code as 0, which counts as success here; any other code sends
			// the summary to failList.
			if (code == 0) {
				if (consumeNecessity) {
					// The Purchase to consume is rebuilt from the receipt and signature of the
					// original request with the same paymentSeq.
					JSONObject outputByPaymentSeq = pickOutByPaymentSeq(originalPurchases, paymentSeq);
					Purchase purchase = new Purchase("inapp",
							outputByPaymentSeq.getString("receipt"),
							outputByPaymentSeq.getString("signature"));
					needsConsumeList.add(purchase);
				}
				successList.add(price);
			} else {
				failList.add(price);
			}
		}

		JSONObject result = new JSONObject();

		// The three Java lists are stored as plain values, and the caller casts them back out of
		// this JSONObject.
		result.put("successList", successList);
		result.put("failList", failList);
		result.put("needsConsumeList", needsConsumeList);

		return result;
	}

	/**
	 * Returns the first entry whose paymentSeq string equals the given one, or null when none
	 * does; it is used to move entries between successList and failList.
	 */
	private JSONObject pickOutByPaymentSeq(List<JSONObject> purchases, String paymentSeq) throws JSONException {
		JSONObject output = null;
		for (int i = 0; i < purchases.size(); i++) {
			JSONObject jsonObject = purchases.get(i);
			if (jsonObject.optString("paymentSeq").equals(paymentSeq)) {
				output = jsonObject;
				break;
			}
		}
		return output;
	}

	/**
	 * Same search over a JSONArray, as used by classifyList; getJSONObject throws JSONException if
	 * an element is not an object.
	 */
	protected JSONObject pickOutByPaymentSeq(JSONArray purchases, String paymentSeq) throws JSONException {
		JSONObject output = null;
		for (int i = 0; i < purchases.length(); i++) {
			JSONObject jsonObject = purchases.getJSONObject(i);
			if (jsonObject.optString("paymentSeq").equals(paymentSeq)) {
				output = jsonObject;
				break;
			}
		}
		return output;
	}

	/**
	 * 구매 원본 JSON 에서 developerPayload 값을 꺼낸다. 값이 없거나 파싱에 실패하면 null 을 반환한다.
	 *
	 * @param originalJson
	 * @return
	 */
	private String getDeveloperPayload(String originalJson) {
		String output = null;
		try {
			JSONObject purchase = new JSONObject(originalJson);
			if (purchase.has("developerPayload")) {
				output = purchase.getString("developerPayload");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return output;
	}
}
