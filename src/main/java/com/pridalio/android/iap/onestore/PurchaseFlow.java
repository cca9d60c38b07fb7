/*
 * Runs one in-app purchase as a chain of asynchronous steps, where each callback calls the next
 * step. The chain checks that the store client is ready (asking for login if needed), maps the
 * server item sequence to a store product ID, and looks for an earlier purchase of that product.
 * It then fills in the price, reserves a payment on the mobill server, and launches the store
 * purchase unless an earlier one was found. Finally it verifies the receipt on the server, saves
 * it locally, consumes it, and marks the payment finished. Every step reads and writes the same
 * instance fields, and a failure at any step ends the chain with one result sent to the listener
 * through the UI thread.
 */
package com.pridalio.android.iap.onestore;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.milevo.mobill.api.exception.InAppExceptionType;
import com.pridalio.android.iap.FlowResult;
import com.pridalio.android.iap.IapConfig;
import com.pridalio.android.iap.PaymentService;
import com.pridalio.android.iap.PurchaseBuilder;
import com.pridalio.android.iap.api.ItemInfo;
import com.pridalio.android.iap.api.PaymentStatusChange;
import com.pridalio.android.iap.api.PurchaseInfo;
import com.pridalio.android.iap.api.PurchaseVerification;
import com.pridalio.android.iap.api.ReservationInfo;
import com.pridalio.android.iap.api.ReservationRequest;
import com.pridalio.android.iap.onestore.billing.BillingClient;
import com.pridalio.android.iap.onestore.billing.ProductQuery;
import com.pridalio.android.iap.onestore.billing.PurchaseParams;
import com.pridalio.android.iap.onestore.billing.model.BillingResult;
import com.pridalio.android.iap.onestore.billing.model.OneStoreProductDetails;
import com.pridalio.android.iap.onestore.billing.model.OneStorePurchase;
import com.pridalio.android.iap.onestore.logging.OneStoreErrorLogger;
import com.pridalio.android.iap.onestore.database.OneStoreSessionStore;
import com.pridalio.android.iap.util.IapResults;
import com.pridalio.android.iap.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one purchase attempt in mutable fields that the steps fill in one after another. start
 * sets only activity, itemId, userId, requestCode and listener, so price, paymentSeq, purchase,
 * purchaseToken and accessToken keep whatever a previous run on the same instance left in them.
 */
class PurchaseFlow {

    private static final String LOG_TAG = "PurchaseFlow";

    /**
     * Supplies the app sequence, service zone, store code and country code used in the log
     * details, the reservation, the developer payload, verification and the local save.
     */
    @NonNull
    private final IapConfig config;
    /**
     * Server client used for the item list, reservation, receipt verification and payment status
     * changes.
     */
    @NonNull
    private final com.pridalio.android.iap.api.BillingClient mobillApi;
    /**
     * Store billing client used for the readiness check, login, the purchase query, product
     * details, the purchase screen and consumption.
     */
    @NonNull
    private final BillingClient oneStoreApi;
    /**
     * Local record of a verified purchase. It is saved before consumption and deleted only after
     * the finish status call succeeds, or fails with code 5024 or 5025.
     */
    @NonNull
    private final OneStoreSessionStore purchaseStore;

    /**
     * Needed only for the login screen and the purchase screen; both steps stop with a developer
     * error when it is null.
     */
    @Nullable
    private Activity activity;
    @Nullable
    private String userId;
    /**
     * Taken from an earlier purchase's developer payload when that payload names this app sequence
     * and service zone. The reservation then always overwrites it with the server's value.
     */
    @Nullable
    private String paymentSeq;
    /**
     * Set only by a successful server verification; storing, consuming, finishing and the success
     * result all require it.
     */
    @Nullable
    private String purchaseToken;
    /**
     * Comes only from the reservation; the FINISH and USER_CLOSE status changes send it back to
     * the server.
     */
    @Nullable
    private String accessToken;
    /**
     * Filled from an earlier purchase's payload if one matched, otherwise from store product
     * details. A non-empty value makes queryProductDetails skip the store query.
     */
    @Nullable
    private String price;
    /**
     * Passed unchanged to the store for both the login screen and the purchase screen.
     */
    private int requestCode;
    /**
     * Starts as the value the caller passes to start, and is later overwritten with the
     * reservation's item sequence.
     */
    @Nullable
    private String itemId; // item sequence registered on the server
    /**
     * Resolved from the server item list by matching itemId, then used for every store call.
     */
    @Nullable
    private String productId; // store item ID
    /**
     * Holds either the first earlier purchase of this product that the store query returned or the
     * purchase returned by the purchase screen. When it is already set at launch time, the
     * purchase screen is skipped.
     */
    @Nullable
    private OneStorePurchase purchase;

    /**
     * Receives exactly one result per run, either from notifySuccess or from a notifyFailure
     * overload.
     */
    @Nullable
    private PaymentService.PurchaseCallback listener;

    PurchaseFlow(@NonNull IapConfig config, @NonNull com.pridalio.android.iap.api.BillingClient mobillApi,
                 @NonNull BillingClient oneStoreApi, @NonNull OneStoreSessionStore purchaseStore) {
        this.config = config;
        this.mobillApi = mobillApi;
        this.oneStoreApi = oneStoreApi;
        this.purchaseStore = purchaseStore;
    }

    /**
     * Stores the inputs, logs them, and starts the chain; the outcome arrives later through
     * listener, not as a return value. The parameter named productId is the server item sequence,
     * which the item query later maps to the store product ID.
     */
    void start(@NonNull Activity activity, @NonNull String productId, @NonNull String purchaseUserId, int requestCode, @NonNull PaymentService.PurchaseCallback listener) {
        this.activity = activity;
        this.itemId = productId;
        this.userId = purchaseUserId;
        this.requestCode = requestCode;
        this.listener = listener;

        // Details for the start log only; none of these values feed later steps except through the
        // fields set above.
        Map<String, Object> details = new HashMap<>();
        details.put("appSeq", config.getAppSequence());
        details.put("appName", config.getExtra());
        details.put("serviceZone", config.getServiceZone());
        details.put("store", config.getStoreCode());
        details.put("userId", purchaseUserId);
        details.put("itemSeq", productId);
        OneStoreErrorLogger.info(LOG_TAG, "Initiate PurchaseFlow", details);

        checkBillingSupport();
    }

    private void checkBillingSupport() {
        oneStoreApi.checkReady(billingCheckListener);
    }

    /**
     * Routes the readiness result. An update need and a login need each get their own handling,
     * any other failure ends the flow, and success moves on to the server item query.
     */
    private BillingClient.ReadyCallback billingCheckListener = new BillingClient.ReadyCallback() {

        @Override
        public void onResult(@NonNull BillingResult billingResult) {
            if (billingResult.isFailure()) {
                switch (billingResult) {
                    case RESULT_NEED_UPDATE:
                        handleUpdateRequired(billingResult);
                        break;
                    case RESULT_NEED_LOGIN:
                        requestLogin();
                        break;
                    default:
                        notifyFailure(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), "Billing is not supported.", billingResult);
                        break;
                }
                return;
            }
            queryItems();
        }

    };

    /**
     * Ends the flow with the update-specific error code, so the caller can tell it apart from the
     * general purchase error.
     */
    private void handleUpdateRequired(@NonNull BillingResult billingResult) {
        notifyFailure(InAppExceptionType.INAPP_ONESTORE_NEED_UPDATE.getErrorCode(), "OneStore service app needs to be installed or updated.", billingResult);
    }

    /**
     * Opens the store's login screen through launchUpdateFlow from the caller's activity, using
     * the caller's request code.
     */
    private void requestLogin() {
        if (activity == null) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Activity cannot be null.");
            return;
        }
        oneStoreApi.launchUpdateFlow(activity, requestCode, loginListener);
    }

    /**
     * A cancel maps to the user-cancel code and any other failure to a general purchase error. On
     * success the store client is disconnected and the flow goes straight to the item query
     * without a second readiness check.
     */
    private BillingClient.UpdateFlowCallback loginListener = new BillingClient.UpdateFlowCallback() {

        @Override
        public void onResult(@NonNull BillingResult billingResult) {
            if (billingResult.isFailure()) {
                switch (billingResult) {
                    case RESULT_USER_CANCELED:
                        notifyFailure(InAppExceptionType.USER_CANCEL.getErrorCode(), InAppExceptionType.USER_CANCEL.getMessage(), billingResult);
                        break;
                    default:
                        notifyFailure(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), "OneStore login failed.", billingResult);
                }
                return;
            }
            oneStoreApi.disconnect();
            queryItems();
        }

    };

    /**
     * Fetches every item registered on the server; the listener picks the one whose sequence
     * matches itemId.
     */
    private void queryItems() {
        mobillApi.queryItemsAsync(itemQueryListener);
    }

    /**
     * Compares itemId with each item's sequence, ignoring case, so "abc1" matches "ABC1". The
     * first match supplies the store product ID and moves on to the purchase query. A null list or
     * no match ends the flow with the item reported as unavailable.
     */
    private com.pridalio.android.iap.api.BillingClient.QueryItemsCallback itemQueryListener = new com.pridalio.android.iap.api.BillingClient.QueryItemsCallback() {

        @Override
        public void onResult(@NonNull com.pridalio.android.iap.api.BillingResult billingResult, @Nullable List<ItemInfo> items) {
            if (billingResult.isFailure()) {
                notifyFailure(InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode(), "Failed to query items registered on the server.", billingResult);
                return;
            }
            if (items != null) {
                for (ItemInfo item : items) {
                    if (itemId.equalsIgnoreCase(item.getItemSeq())) {
                        productId = item.getMarketItemId();
                        queryPurchases();
                        return;
                    }
                }
            }
            String message = String.format("Item(%s) unavailable.", itemId);
            notifyFailure(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), message);
        }

    };

    /**
     * Both IDs are checked here because the purchase query listener compares every purchase
     * against productId and its payload against userId.
     */
    private void queryPurchases() {
        if (TextUtils.isEmpty(productId)) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Product ID cannot be null or empty.");
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "User ID cannot be null or empty.");
            return;
        }
        String productType = "inapp";
        oneStoreApi.queryPurchases(productType, purchaseQueryListener);
    }

    /**
     * Uses only the first purchase whose product ID matches, ignoring case. If its payload names a
     * different user, the flow stops with the other-account error. If it names the same user and
     * also this app sequence and service zone, its price and payment sequence are reused. The
     * purchase is kept even when the app check fails, and a payload that throws JSONException
     * skips both checks and still keeps it. In every non-stopping case the flow continues to
     * product details.
     */
    private BillingClient.PurchasesCallback purchaseQueryListener = new BillingClient.PurchasesCallback() {

        @Override
        public void onResult(@NonNull BillingResult billingResult, @Nullable List<OneStorePurchase> purchases) {
            if (billingResult.isFailure()) {
                notifyFailure(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), "Query purchases failed.", billingResult);
                return;
            }
            if (purchases != null) {
                for (OneStorePurchase purchase : purchases) {
                    if (!productId.equalsIgnoreCase(purchase.getProductId())) {
                        continue;
                    }
                    PurchaseFlow.this.purchase = purchase;

                    try {
                        PurchaseTicket ticket = new PurchaseTicket(purchase.getDeveloperPayload());
                        if (!ticket.matchesUserId(userId)) {
                            InAppExceptionType exception = InAppExceptionType.INAPP_PURCHASE_ERROR_ALREADY_PURCHASED_AT_OTHER_ACCOUNT;
                            notifyFailure(exception.getErrorCode(), exception.getMessage());
                            return;
                        }
                        if (ticket.matchesAppId(config.getAppSequence(), config.getServiceZone())) {
                            price = ticket.getPrice();
                            paymentSeq = ticket.getPaymentSequence();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
            queryProductDetails();
        }

    };

    /**
     * A price recovered from an earlier payload skips the store details query and goes straight to
     * reservation. Otherwise it asks for the details of this single product.
     */
    private void queryProductDetails() {
        if (!TextUtils.isEmpty(price)) {
            reservePurchase();
            return;
        }
        if (TextUtils.isEmpty(productId)) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Product ID cannot be null or empty.");
            return;
        }
        List<String> productIds = new ArrayList<>();
        productIds.add(productId);
        String productType = "inapp";
        ProductQuery query = ProductQuery.newBuilder()
                .setProductIds(productIds)
                .setProductType(productType)
                .build();
        oneStoreApi.queryProductDetails(query, productDetailsListener);
    }

    /**
     * Takes the price of the first detail whose product ID matches, ignoring case, then reserves.
     * A null list or no match ends the flow with the product ID in the message.
     */
    private BillingClient.ProductDetailsCallback productDetailsListener = new BillingClient.ProductDetailsCallback() {

        @Override
        public void onResult(@NonNull BillingResult billingResult, @Nullable List<OneStoreProductDetails> productDetails) {
            if (billingResult.isFailure()) {
                notifyFailure(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), "Query product details failed.", billingResult);
                return;
            }
            if (productDetails != null) {
                for (OneStoreProductDetails details : productDetails) {
                    if (!productId.equalsIgnoreCase(details.getProductId())) {
                        continue;
                    }
                    price = details.getPrice();
                    reservePurchase();
                    return;
                }
            }
            String message = String.format("Failed to get product(%s) details.", productId);
            notifyFailure(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), message);
        }

    };

    /**
     * paymentSeq is not checked here: it is non-empty only when an earlier matching payload
     * supplied it, and otherwise the request is built with whatever value it holds.
     */
    private void reservePurchase() {
        if (TextUtils.isEmpty(userId)) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "User ID cannot be null or empty.");
            return;
        }
        if (TextUtils.isEmpty(productId)) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Product ID cannot be null or empty.");
            return;
        }
        ReservationRequest request = ReservationRequest.builder()
                .setPaymentSeq(paymentSeq)
                .setProductId(productId)
                .setUserId(userId)
                .setCountryCode(config.getCountryCode())
                .build();
        mobillApi.reservePurchaseAsync(request, reservationListener);
    }

    /**
     * A null reservation counts as failure even on a success result. The server's payment
     * sequence, item sequence and access token replace the current values, so the developer
     * payload and every later step use the reservation's values.
     */
    private com.pridalio.android.iap.api.BillingClient.ReserveCallback reservationListener = new com.pridalio.android.iap.api.BillingClient.ReserveCallback() {

        @Override
        public void onResult(@NonNull com.pridalio.android.iap.api.BillingResult billingResult, @Nullable ReservationInfo reservationInfo) {
            if (billingResult.isFailure()) {
                notifyFailure(InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode(), "Purchase reservation failed.", billingResult);
                return;
            }
            if (reservationInfo == null) {
                notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Reservation info cannot be null.");
                return;
            }
            paymentSeq = reservationInfo.getPaymentSeq();
            itemId = reservationInfo.getItemSeq();
            accessToken = reservationInfo.getAccessToken();

            launchPurchaseFlow();
        }

    };

    /**
     * When an earlier purchase was found, the purchase screen is skipped and that purchase goes to
     * verification under the new reservation. Otherwise every value that goes into the developer
     * payload or the store request is checked first.
     */
    private void launchPurchaseFlow() {
        if (purchase != null) {
            verifyPurchase();
            return;
        }
        if (activity == null) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Activity cannot be null.");
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "User ID cannot be null or empty.");
            return;
        }
        if (TextUtils.isEmpty(productId)) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Product ID cannot be null or empty.");
            return;
        }
        if (TextUtils.isEmpty(price)) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Price cannot be null or empty.");
            return;
        }
        if (TextUtils.isEmpty(paymentSeq)) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Payment sequence cannot be null or empty.");
            return;
        }

        // The payload records the app sequence, zone, payment sequence, price and user ID. The
        // purchase query on a later run reads these back when this product turns up there, to
        // check the user and reuse the price and sequence.
        PurchaseTicket ticket = PurchaseTicket.newBuilder()
                .setAppSequence(config.getAppSequence())
                .setServiceZone(config.getServiceZone())
                .setPaymentSequence(paymentSeq)
                .setPrice(price)
                .setUserId(userId)
                .build();
        OneStoreLog.logDebug(LOG_TAG, "Developer Payload: " + ticket.toJson());

        String productType = "inapp";
        PurchaseParams purchaseParams = PurchaseParams.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .setDeveloperPayload(ticket.toJson())
                .build();
        oneStoreApi.purchaseProduct(activity, purchaseParams, requestCode, purchaseListener);
    }

    /**
     * A user cancel reports the close to the server through cancelPurchase, and any other failure
     * ends the flow. On success the returned purchase replaces the field, and verifyPurchase then
     * rejects it if it is null.
     */
    private BillingClient.PurchaseFlowCallback purchaseListener = new BillingClient.PurchaseFlowCallback() {

        @Override
        public void onResult(@NonNull BillingResult billingResult, @Nullable OneStorePurchase purchase) {
            if (billingResult.isFailure()) {
                switch (billingResult) {
                    case RESULT_USER_CANCELED:
                        cancelPurchase();
                        break;
                    default:
                        notifyFailure(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), "Purchase failed.", billingResult);
                        break;
                }
                return;
            }
            PurchaseFlow.this.purchase = purchase;

            verifyPurchase();
        }

    };

    /**
     * The receipt is the purchase's raw data parsed as JSON, and a parse failure ends the flow.
     * The currency is always KRW, and the price is the one used for the reservation.
     */
    private void verifyPurchase() {
        if (purchase == null) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Purchase data cannot be null.");
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "User ID cannot be null or empty.");
            return;
        }
        if (TextUtils.isEmpty(price)) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Price cannot be null or empty.");
            return;
        }
        if (TextUtils.isEmpty(paymentSeq)) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Payment sequence cannot be null or empty.");
            return;
        }

        JSONObject receipt;
        try {
            receipt = new JSONObject(purchase.getPurchaseData());
        } catch (JSONException e) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "JSON parse error.");
            return;
        }
        PurchaseVerification verification = PurchaseVerification.builder()
                .setAppSeq(config.getAppSequence())
                .setPaymentSeq(paymentSeq)
                .setReceipt(receipt)
                .setSignature(purchase.getSignature())
                .setPrice(price)
                .setCurrency("KRW")
                .setUserId(userId)
                .build();
        mobillApi.verifyPurchaseAsync(verification, verifyListener);
    }

    /**
     * A null PurchaseInfo is treated as a verification failure even when the result itself is a
     * success. The token it returns is required by every later step.
     */
    private com.pridalio.android.iap.api.BillingClient.VerifyCallback verifyListener = new com.pridalio.android.iap.api.BillingClient.VerifyCallback() {

        @Override
        public void onResult(@NonNull com.pridalio.android.iap.api.BillingResult billingResult, @Nullable PurchaseInfo purchaseInfo) {
            if (billingResult.isFailure() || purchaseInfo == null) {
                notifyFailure(InAppExceptionType.INAPP_VERIFY_SIGNATURE_ERROR.getErrorCode(), "Purchase verification failed.", billingResult);
                return;
            }
            PurchaseFlow.this.purchaseToken = purchaseInfo.getPurchaseToken();

            storePurchase();
        }

    };

    /**
     * The purchase is saved with all its server values before it is consumed, and the record is
     * deleted only after finishing. Between those two steps the local record therefore exists,
     * which is why every value the save needs is checked here.
     */
    private void storePurchase() {
        if (purchase == null) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Purchase data cannot be null.");
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "User ID cannot be null or empty.");
            return;
        }
        if (TextUtils.isEmpty(paymentSeq)) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Payment Sequence cannot be null or empty.");
            return;
        }
        if (TextUtils.isEmpty(price)) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Price cannot be null or empty.");
            return;
        }
        if (TextUtils.isEmpty(itemId)) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Product sequence cannot be null or empty.");
            return;
        }
        if (TextUtils.isEmpty(purchaseToken)) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Purchase token cannot be null or empty.");
            return;
        }
        if (TextUtils.isEmpty(accessToken)) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Access token cannot be null or empty.");
            return;
        }

        purchaseStore.savePurchase(purchase, userId, paymentSeq, price, itemId, purchaseToken, accessToken, config.getServiceZone());

        consumePurchase();
    }

    /**
     * Reached only from storePurchase, whose checks have already set purchase and a non-empty
     * token on this path.
     */
    private void consumePurchase() {
        if (purchase == null) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Purchase data cannot be null.");
            return;
        }
        if (purchaseToken == null) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Purchase token cannot be null.");
            return;
        }
        oneStoreApi.consumePurchase(purchase, consumeListener);
    }

    /**
     * A consume failure ends the flow and leaves the saved record in place.
     */
    private BillingClient.PurchaseCallback consumeListener = new BillingClient.PurchaseCallback() {

        @Override
        public void onResult(@NonNull BillingResult billingResult, @Nullable OneStorePurchase purchase) {
            if (billingResult.isFailure()) {
                notifyFailure(InAppExceptionType.INAPP_CONSUME_ERROR.getErrorCode(), "Consumption failed.", billingResult);
                return;
            }
            finishPurchase();
        }

    };

    /**
     * Tells the server the payment is FINISH, using the reservation's payment sequence and access
     * token.
     */
    private void finishPurchase() {
        if (purchase == null) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Purchase data cannot be null.");
            return;
        }
        if (TextUtils.isEmpty(paymentSeq)) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Payment sequence cannot be null or empty.");
            return;
        }
        if (purchaseToken == null) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Purchase token cannot be null.");
            return;
        }
        if (TextUtils.isEmpty(accessToken)) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Access token cannot be null or empty.");
            return;
        }

        PaymentStatusChange statusChange = PaymentStatusChange.builder()
                .setPaymentSeq(paymentSeq)
                .setAccessToken(accessToken)
                .setPurchaseStatus("FINISH")
                .build();
        mobillApi.changePurchaseStatusAsync(statusChange, new com.pridalio.android.iap.api.BillingClient.ChangeStatusCallback() {

            @Override
            public void onResult(@NonNull com.pridalio.android.iap.api.BillingResult billingResult) {
                if (billingResult.isFailure()) {
                    // for these response codes the stored purchase is dropped as well
                    switch (billingResult.getCode()) {
                        case 5024:
                        case 5025:
                            purchaseStore.deletePurchase(purchase.getOrderId());
                            break;
                        // Any other failure code keeps the local record; either way the flow then
                        // reports failure.
                        default:
                            break;
                    }
                    notifyFailure(InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode(), "Purchase finish failed.", billingResult);
                    return;
                }
                // A successful finish removes the record by order ID before success is reported.
                purchaseStore.deletePurchase(purchase.getOrderId());

                notifySuccess();
            }

        });
    }

    /**
     * Called when the user closes the purchase screen. An empty payment sequence ends the flow as
     * a developer error. Without an access token no status change is sent and the flow ends as a
     * user cancel. With one, the server is told USER_CLOSE.
     */
    private void cancelPurchase() {
        if (TextUtils.isEmpty(paymentSeq)) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Payment sequence cannot be null or empty.");
            return;
        }
        if (TextUtils.isEmpty(accessToken)) {
            notifyFailure(InAppExceptionType.USER_CANCEL.getErrorCode(), InAppExceptionType.USER_CANCEL.getMessage(), BillingResult.RESULT_USER_CANCELED);
            return;
        }
        PaymentStatusChange statusChange = PaymentStatusChange.builder()
                .setPaymentSeq(paymentSeq)
                .setAccessToken(accessToken)
                .setPurchaseStatus("USER_CLOSE")
                .build();
        mobillApi.changePurchaseStatusAsync(statusChange, new com.pridalio.android.iap.api.BillingClient.ChangeStatusCallback() {

            @Override
            public void onResult(@NonNull com.pridalio.android.iap.api.BillingResult billingResult) {
                // The server's answer is ignored: the flow always ends as a user cancel.
                notifyFailure(InAppExceptionType.USER_CANCEL.getErrorCode(), InAppExceptionType.USER_CANCEL.getMessage(), BillingResult.RESULT_USER_CANCELED);
            }

        });
    }

    /**
     * Builds the caller's purchase record from the reservation's item sequence, the store product
     * ID, the price, a fixed KRW currency and the verified token. Result code 0 marks success.
     */
    private void notifySuccess() {
        if (TextUtils.isEmpty(paymentSeq)) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Payment sequence cannot be null or empty.");
            return;
        }
        if (TextUtils.isEmpty(itemId)) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Product sequence cannot be null or empty.");
            return;
        }
        if (TextUtils.isEmpty(purchaseToken)) {
            notifyFailure(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), "Purchase token cannot be null or empty.");
            return;
        }

        PurchaseBuilder builder = PurchaseBuilder.builder()
                .setPaymentSeq(paymentSeq)
                .setItemSeq(itemId)
                .setProductId(productId)
                .setPrice(price)
                .setCurrency("KRW")
                .setPurchaseToken(purchaseToken)
                .build();

        FlowResult result = IapResults.newResult(0, "Purchase flow successful.");
        deliverResult(result, builder);
    }

    /**
     * Failure with no store or server result attached. It logs every current flow field for
     * diagnosis and sends the result with no purchase record.
     */
    private void notifyFailure(int errorCode, @NonNull String message) {
        OneStoreErrorLogger.iapError(LOG_TAG, errorCode, message, config,
                userId, productId, itemId, price, paymentSeq, purchase, purchaseToken);
        FlowResult result = IapResults.newResult(errorCode, message);
        deliverResult(result, null);
    }

    /**
     * Overload for store client results; it logs through oneStoreError and attaches the store
     * result to the returned FlowResult.
     */
    private void notifyFailure(int errorCode, @NonNull String message, @NonNull BillingResult billingResult) {
        OneStoreErrorLogger.oneStoreError(LOG_TAG, errorCode, message, billingResult, config,
                userId, productId, itemId, price, paymentSeq, purchase, purchaseToken);
        FlowResult result = IapResults.newResult(errorCode, message, billingResult);
        deliverResult(result, null);
    }

    /**
     * Overload for server results; it logs through mobillError and attaches the server result to
     * the returned FlowResult.
     */
    private void notifyFailure(int errorCode, @NonNull String message, @NonNull com.pridalio.android.iap.api.BillingResult billingResult) {
        OneStoreErrorLogger.mobillError(LOG_TAG, errorCode, message, billingResult, config,
                userId, productId, itemId, price, paymentSeq, purchase, purchaseToken);
        FlowResult result = IapResults.newResult(errorCode, message, billingResult);
        deliverResult(result, null);
    }

    /**
     * Hands the callback to ThreadUtil.runOnUiThread. The listener is read when the Runnable runs,
     * and if it is null then the result is dropped.
     */
    private void deliverResult(@NonNull final FlowResult result, @Nullable final PurchaseBuilder builder) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchaseFinished(result, builder);
                }
            }
        });
    }

}
