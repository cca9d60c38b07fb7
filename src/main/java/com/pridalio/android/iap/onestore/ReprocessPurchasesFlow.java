/*
 * Reprocesses the in-app purchases that the store SDK still reports for a user. Each purchase goes
 * through server reservation, verification, local storage, consumption and a FINISH status change,
 * and the per-purchase results are then handed to the caller. The stages form a fixed chain in
 * which each async callback or background task ends by calling the next one: queryPurchases,
 * queryRegisteredItems, queryProductDetails, reservePurchases, verifyPurchases, storePurchases,
 * loadStoredPurchases, consumePurchases, finishPurchases, completeFlow. Some stages skip ahead
 * when no purchases are held. All stages share maps keyed by purchase ID, and an entry in the
 * errors map makes later stages skip that purchase. A whole-flow failure is delivered once and
 * stops the chain, while a per-purchase failure is only logged and then appears in the final
 * result list.
 */
package com.pridalio.android.iap.onestore;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.milevo.mobill.api.exception.InAppExceptionType;
import com.pridalio.android.iap.FlowResult;
import com.pridalio.android.iap.IapConfig;
import com.pridalio.android.iap.PurchaseBuilder;
import com.pridalio.android.iap.PaymentService;
import com.pridalio.android.iap.PurchaseResult;
import com.pridalio.android.iap.api.BillingClient;
import com.pridalio.android.iap.api.BillingException;
import com.pridalio.android.iap.api.BillingResult;
import com.pridalio.android.iap.api.ItemInfo;
import com.pridalio.android.iap.api.PaymentStatusChange;
import com.pridalio.android.iap.api.PurchaseInfo;
import com.pridalio.android.iap.api.PurchaseVerification;
import com.pridalio.android.iap.api.ReservationInfo;
import com.pridalio.android.iap.api.ReservationRequest;
import com.pridalio.android.iap.onestore.billing.ProductQuery;
import com.pridalio.android.iap.onestore.billing.model.OneStoreProductDetails;
import com.pridalio.android.iap.onestore.billing.model.OneStorePurchase;
import com.pridalio.android.iap.onestore.logging.OneStoreErrorLogger;
import com.pridalio.android.iap.onestore.database.OneStoreSessionStore;
import com.pridalio.android.iap.util.IapResults;
import com.pridalio.android.iap.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  내부적으로 사용되는 IAP 결제 갱신 및 보충 처리 플로우.
 */
class ReprocessPurchasesFlow {
    private static final String TAG = "ReprocessPurchasesFlow";

    @NonNull
    private final IapConfig appInfo;
    @NonNull
    private final com.pridalio.android.iap.onestore.billing.BillingClient oneStoreApi;
    @NonNull
    private final BillingClient mobillClient;
    @NonNull
    private final OneStoreSessionStore purchaseStorage;
    /**
     * Maps purchase ID to the store product ID. It is filled for every purchase the SDK returned,
     * including ones later dropped from purchases because the user did not match.
     */
    @NonNull
    private final Map<String, String> productIds = new HashMap<>();
    /**
     * Maps purchase ID to item sequence. It is set first from the server item list, then replaced
     * by the reservation response, or taken from a stored record.
     */
    @NonNull
    private final Map<String, String> productSeqs = new HashMap<>();
    /**
     * Maps purchase ID to price. The ticket in the developer payload is used first, and product
     * details only fill the purchases still missing a price.
     */
    @NonNull
    private final Map<String, String> prices = new HashMap<>();
    /**
     * Maps purchase ID to payment sequence. The value comes from the ticket and is then
     * overwritten by the one the reservation returns.
     */
    @NonNull
    private final Map<String, String> paymentSeqs = new HashMap<>();
    /**
     * Holds only the purchases kept for this run: those whose ticket matched the user, those whose
     * payload could not be parsed, and records reloaded from storage. Every stage iterates this
     * map's keys.
     */
    @NonNull
    private final Map<String, OneStorePurchase> purchases = new HashMap<>();
    /**
     * Purchase tokens come from successful verification or from a stored record. Consumption and
     * finishing need a non-empty token.
     */
    @NonNull
    private final Map<String, String> purchaseTokens = new HashMap<>();
    /**
     * Access tokens come from the reservation response or from a stored record. storePurchases and
     * finishPurchases need one.
     */
    @NonNull
    private Map<String, String> accessTokens = new HashMap<>();
    /**
     * Holds the first failure recorded for each purchase ID. Later stages test containsKey to skip
     * that purchase, and completeFlow reports the stored result for it.
     */
    @NonNull
    private final Map<String, FlowResult> errors = new HashMap<>();
    /**
     * A single worker thread, so background stages run one at a time in the order they are
     * submitted. Each stage submits the next one from inside its own task.
     */
    @NonNull
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Nullable
    private String userId;
    /**
     * Receives the final outcome on the UI thread. It is set by start and checked for null before
     * each delivery.
     */
    @Nullable
    private PaymentService.QueryCallback listener;

    /**
     * Handles the store SDK's purchase list. For each purchase it records the product ID, keeps or
     * drops the purchase based on the user ID in its developer payload, and takes the price and
     * payment sequence from the payload when the app also matches. A failed query ends the whole
     * flow.
     */
    private com.pridalio.android.iap.onestore.billing.BillingClient.PurchasesCallback queryPurchasesListener = new com.pridalio.android.iap.onestore.billing.BillingClient.PurchasesCallback() {
        @Override
        public void onResult(@NonNull com.pridalio.android.iap.onestore.billing.model.BillingResult result, @Nullable List<OneStorePurchase> purchases) {
            if (result.isFailure()) {
                reportErrorWithResult(
                        InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),
                        "Query purchases failed.",
                        result);
                return;
            }

            if (purchases != null) {
                for (OneStorePurchase purchase: purchases) {
                    // The purchase ID is the key for every per-purchase map in this class.
                    String purchaseId = purchase.getPurchaseId();
                    productIds.put(purchaseId, purchase.getProductId());
                    ReprocessPurchasesFlow.this.purchases.put(purchaseId, purchase);

                    try {
                        // The developer payload is parsed as a PurchaseTicket, and a JSONException
                        // skips to the catch below with the purchase still kept.
                        PurchaseTicket ticket = new PurchaseTicket(purchase.getDeveloperPayload());
                        // A purchase that belongs to another user is removed from purchases but
                        // stays in productIds. The later stages only see purchases.
                        if (ticket.matchesUserId(userId)) {
                            // A ticket that matches the user but not the app sequence and service
                            // zone keeps the purchase without ticket values. The price can then
                            // come from product details and the payment sequence from the
                            // reservation.
                            if (ticket.matchesAppId(appInfo.getAppSequence(), appInfo.getServiceZone())) {
                                String price = ticket.getPrice();
                                String paymentSeq = ticket.getPaymentSequence();
                                // Empty ticket fields are not stored, so the price fallback in the
                                // product-details callback can still apply.
                                if (!TextUtils.isEmpty(price)) {
                                    prices.put(purchaseId, price);
                                }

                                if (!TextUtils.isEmpty(paymentSeq)) {
                                    paymentSeqs.put(purchaseId, paymentSeq);
                                }
                            }
                        } else {
                            ReprocessPurchasesFlow.this.purchases.remove(purchaseId);
                        }
                    } catch (JSONException exception) {
                        // When the payload is not valid JSON, the purchase keeps only its product
                        // ID from this step and stays in purchases.
                        exception.printStackTrace();
                    }
                }
            }

            // This continues the chain even when the SDK returned no purchases;
            // queryRegisteredItems then skips straight ahead.
            queryRegisteredItems();
        }
    };

    /**
     * Matches the items registered on the server to purchases by market item ID and records each
     * matching purchase's item sequence. A failed query ends the whole flow through
     * reportErrorWithResponse.
     */
    private BillingClient.QueryItemsCallback queryItemsListener = new BillingClient.QueryItemsCallback() {
        @Override
        public void onResult(@NonNull BillingResult billingResult, @Nullable List<ItemInfo> itemInfos) {
            if (billingResult.isFailure()) {
                reportErrorWithResponse(
                        InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode(),
                        "Failed to query items registered on the server.",
                        billingResult);
                return;
            }

            if (itemInfos != null) {
                for (ItemInfo itemInfo: itemInfos) {
                    String productId = itemInfo.getMarketItemId();
                    // Every purchase ID with the same product gets the item sequence. For example,
                    // purchases p1 and p2 that both have product gem_100 both receive that item's
                    // sequence.
                    for (String purchaseId: ReprocessPurchasesFlow.this.productIds.keySet()) {
                        if (productId.equals(ReprocessPurchasesFlow.this.productIds.get(purchaseId))) {
                            productSeqs.put(purchaseId, itemInfo.getItemSeq());
                        }
                    }
                }
            }

            queryProductDetails();
        }
    };

    /**
     * Fills missing prices from store product details, then moves on to reservation. A failed
     * query ends the whole flow.
     */
    private com.pridalio.android.iap.onestore.billing.BillingClient.ProductDetailsCallback queryProductDetailsListener =
            new com.pridalio.android.iap.onestore.billing.BillingClient.ProductDetailsCallback() {
                @Override
                public void onResult(
                        @NonNull com.pridalio.android.iap.onestore.billing.model.BillingResult result,
                        @Nullable List<OneStoreProductDetails> productDetails) {
                    if (result.isFailure()) {
                        reportErrorWithResult(
                                InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(),
                                "Query product details failed.",
                                result);
                        return;
                    }

                    if (productDetails != null) {
                        for (OneStoreProductDetails details : productDetails) {
                            String productId = details.getProductId();
                            for (String purchaseId : ReprocessPurchasesFlow.this.productIds.keySet()) {
                                // A price already taken from the ticket wins, so a purchase whose
                                // ticket carried 1100 keeps 1100 whatever the product details say.
                                if (ReprocessPurchasesFlow.this.prices.containsKey(purchaseId)) {
                                    continue;
                                }

                                if (productId.equals(
                                        ReprocessPurchasesFlow.this.productIds.get(purchaseId))) {
                                    ReprocessPurchasesFlow.this.prices.put(purchaseId, details.getPrice());
                                }
                            }
                        }
                    }

                    reservePurchases();
                }
            };

    ReprocessPurchasesFlow(@NonNull IapConfig appInfo,
                           @NonNull BillingClient mobillClient,
                           @NonNull com.pridalio.android.iap.onestore.billing.BillingClient oneStoreApi,
                           @NonNull OneStoreSessionStore purchaseStorage) {
        this.appInfo = appInfo;
        this.mobillClient = mobillClient;
        this.oneStoreApi = oneStoreApi;
        this.purchaseStorage = purchaseStorage;
    }

    /**
     * 결제 다시 처리를 실행한다.
     */
    void start(@NonNull String userId,
               @NonNull PaymentService.QueryCallback origin) {
        // The user ID is stored before the chain starts because every stage reads it and most
        // re-check it.
        this.userId = userId;
        listener = origin;
        queryPurchases();
    }

    /**
     * 원스토어 SDK에서 결제 내역을 조회한다.
     */
    private void queryPurchases() {
        // An empty user ID stops the flow here, before any SDK call.
        if (TextUtils.isEmpty(userId)) {
            reportError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "User ID cannot be null or empty.");
            return;
        }

        // Only the "inapp" type is queried, and the answer arrives in queryPurchasesListener.
        oneStoreApi.queryPurchases("inapp", queryPurchasesListener);
    }

    /**
     * Mobill 서버에서 등록된 아이템 내역을 불러온다.
     */
    private void queryRegisteredItems() {
        // With no purchases kept, the server item query and product details are skipped.
        if (purchases.isEmpty()) {
            reservePurchases();
            return;
        }

        mobillClient.queryItemsAsync(queryItemsListener, false);
    }

    /**
     * 원스토어 SDK에서 상품 정보를 조회한다.
     */
    private void queryProductDetails() {
        // This local set shadows the productIds field. It is built from purchases, so dropped
        // purchases are not queried, and duplicate product IDs collapse into one entry.
        Set<String> productIds = new HashSet<>();
        for (String purchaseId: purchases.keySet()) {
            productIds.add(purchases.get(purchaseId).getProductId());
        }

        if (productIds.isEmpty()) {
            reservePurchases();
            return;
        }

        ArrayList<String> productIdList = new ArrayList<String>(productIds);
        ProductQuery productQuery = ProductQuery
                .newBuilder()
                .setProductIds(productIdList)
                .setProductType("inapp")
                .build();
        // The result arrives in queryProductDetailsListener, which then calls reservePurchases.
        oneStoreApi.queryProductDetails(productQuery, queryProductDetailsListener);
    }

    /**
     * 결제 예약을 갱신한다.
     */
    private void reservePurchases() {
        // With nothing to reserve, the flow goes straight to verifyPurchases, which in turn
        // shortcuts to storing.
        if (purchases.isEmpty()) {
            verifyPurchases();
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            reportError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "User ID cannot be null or empty.");
            return;
        }

        // The reservation calls are synchronous server calls, so they run on the executor rather
        // than on the callback's thread.
        runInBackground(new Runnable() {
            @Override
            public void run() {
                for (String purchaseId : purchases.keySet()) {
                    // A purchase that already failed is not reserved again, and its earlier error
                    // result is kept.
                    if (errors.containsKey(purchaseId)) {
                        continue;
                    }

                    String productId = productIds.get(purchaseId);
                    String paymentSeq = paymentSeqs.get(purchaseId);

                    // The product ID is required for the reservation. Without it the purchase is
                    // marked failed and the other purchases continue.
                    if (TextUtils.isEmpty(productId)) {
                        int errorCode = InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode();
                        errors.put(
                                purchaseId,
                                IapResults.newResult(
                                        errorCode,
                                        "Product ID cannot be null or empty."));
                        reportPurchaseError(
                                purchaseId,
                                errorCode,
                                "Product ID cannot be null or empty.");
                        continue;
                    }

                    // paymentSeq may be null here when the ticket had none. The reservation
                    // response supplies the value used by every later stage.
                    ReservationRequest request = ReservationRequest.builder()
                            .setPaymentSeq(paymentSeq)
                            .setProductId(productId)
                            .setUserId(userId)
                            .setCountryCode(appInfo.getCountryCode())
                            .build();
                    try {
                        // On success the server's payment sequence, item sequence and access token
                        // replace any earlier values for this purchase.
                        ReservationInfo reservationInfo = mobillClient.reservePurchase(request);
                        paymentSeqs.put(purchaseId, reservationInfo.getPaymentSeq());
                        productSeqs.put(purchaseId, reservationInfo.getItemSeq());
                        accessTokens.put(purchaseId, reservationInfo.getAccessToken());
                    } catch (BillingException exception) {
                        // A reservation failure is recorded per purchase, and the loop continues
                        // with the next purchase.
                        int errorCode = InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode();
                        errors.put(
                                purchaseId,
                                IapResults.newResult(
                                        errorCode,
                                        "Purchase reservation failed.",
                                        exception.getBillingResult()));
                        reportPurchaseErrorWithResponse(
                                purchaseId,
                                errorCode,
                                "Purchase reservation failed.",
                                exception.getBillingResult());
                    }
                }

                // verifyPurchases is called from the executor thread and submits its own task,
                // which runs after this one finishes.
                verifyPurchases();
            }
        });
    }

    /**
     * Mobill 서버에서 결제를 검증한다.
     */
    private void verifyPurchases() {
        // The user ID check comes before the empty check, so an empty user ID ends the flow here
        // even with no purchases.
        if (TextUtils.isEmpty(userId)) {
            reportError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "User ID cannot be null or empty.");
            return;
        }
        // With no purchases, storing is skipped too and storePurchases goes on to load records
        // saved in earlier runs.
        if (purchases.isEmpty()) {
            storePurchases();
            return;
        }

        runInBackground(new Runnable() {
            @Override
            public void run() {
                for (String purchaseId : purchases.keySet()) {
                    if (errors.containsKey(purchaseId)) {
                        continue;
                    }

                    // The purchase, its payment sequence and its price are each checked in turn.
                    // The first missing one records the error and skips the purchase.
                    OneStorePurchase purchase = purchases.get(purchaseId);
                    if (purchase == null) {
                        int errorCode = InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode();
                        errors.put(purchaseId, IapResults.newResult(errorCode, "Purchase data cannot be null."));
                        reportPurchaseError(
                                purchaseId,
                                errorCode,
                                "Purchase data cannot be null.");
                        continue;
                    }

                    // After a successful reservation this holds the server's payment sequence.
                    String paymentSeq = paymentSeqs.get(purchaseId);
                    if (TextUtils.isEmpty(paymentSeq)) {
                        int errorCode = InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode();
                        errors.put(
                                purchaseId,
                                IapResults.newResult(
                                        errorCode,
                                        "Payment sequence cannot be null or empty."));
                        reportPurchaseError(
                                purchaseId,
                                errorCode,
                                "Payment sequence cannot be null or empty.");
                        continue;
                    }

                    String price = prices.get(purchaseId);
                    if (TextUtils.isEmpty(price)) {
                        int errorCode = InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode();
                        errors.put(purchaseId, IapResults.newResult(errorCode, "Price cannot be null or empty."));
                        reportPurchaseError(
                                purchaseId,
                                errorCode,
                                "Price cannot be null or empty.");
                        continue;
                    }

                    try {
                        // The raw purchase data is sent as a JSON receipt, and data that does not
                        // parse lands in the JSONException branch below.
                        JSONObject purchaseData = new JSONObject(purchase.getPurchaseData());
                        // Currency is always sent as KRW, together with the app sequence, the
                        // store signature and the price gathered earlier.
                        PurchaseVerification verification = PurchaseVerification.builder()
                                .setAppSeq(appInfo.getAppSequence())
                                .setPaymentSeq(paymentSeq)
                                .setReceipt(purchaseData)
                                .setSignature(purchase.getSignature())
                                .setPrice(price)
                                .setCurrency("KRW")
                                .setUserId(userId)
                                .build();
                        PurchaseInfo purchaseInfo = mobillClient.verifyPurchase(verification);
                        // The purchase token from verification is required by the storing,
                        // consuming and finishing steps.
                        purchaseTokens.put(purchaseId, purchaseInfo.getPurchaseToken());
                    } catch (BillingException exception) {
                        int errorCode = InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode();
                        errors.put(
                                purchaseId,
                                IapResults.newResult(
                                        errorCode,
                                        "Purchase verification failed.",
                                        exception.getBillingResult()));
                        reportPurchaseErrorWithResponse(
                                purchaseId,
                                errorCode,
                                "Purchase verification failed.",
                                exception.getBillingResult());
                    } catch (JSONException exception) {
                        int errorCode = InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode();
                        errors.put(purchaseId, IapResults.newResult(errorCode, "JSON parse error."));
                        reportPurchaseError(purchaseId, errorCode, "JSON parse error.");
                    }
                }

                // storePurchases runs directly on this executor thread rather than as a new task.
                storePurchases();
            }
        });
    }

    /**
     * 모든 결제 데이터를 저장소에 저장한다.
     */
    private void storePurchases() {
        if (TextUtils.isEmpty(userId)) {
            reportError(
                    InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "User ID cannot be null or empty.");
            return;
        }

        // Only purchases that passed every earlier step and hold all six derived values are saved.
        // Any missing value marks the purchase failed with a developer error.
        for (String purchaseId : purchases.keySet()) {
            if (errors.containsKey(purchaseId)) {
                continue;
            }

            OneStorePurchase purchase = purchases.get(purchaseId);
            if (purchase == null) {
                int errorCode = InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode();
                errors.put(purchaseId, IapResults.newResult(errorCode, "Purchase data cannot be null."));
                reportPurchaseError(
                        purchaseId,
                        errorCode,
                        "Purchase data cannot be null.");
                continue;
            }

            String paymentSeq = paymentSeqs.get(purchaseId);
            if (TextUtils.isEmpty(paymentSeq)) {
                int errorCode = InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode();
                errors.put(
                        purchaseId,
                        IapResults.newResult(errorCode, "Payment sequence cannot be null or empty."));
                reportPurchaseError(
                        purchaseId,
                        errorCode,
                        "Payment sequence cannot be null or empty.");
                continue;
            }

            String price = prices.get(purchaseId);
            if (TextUtils.isEmpty(price)) {
                int errorCode = InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode();
                errors.put(purchaseId, IapResults.newResult(errorCode, "Price cannot be null or empty."));
                reportPurchaseError(purchaseId, errorCode, "Price cannot be null or empty.");
                continue;
            }

            String productSeq = productSeqs.get(purchaseId);
            if (TextUtils.isEmpty(productSeq)) {
                int errorCode = InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode();
                errors.put(
                        purchaseId,
                        IapResults.newResult(errorCode, "Product sequence cannot be null or empty."));
                reportPurchaseError(
                        purchaseId,
                        errorCode,
                        "Product sequence cannot be null or empty.");
                continue;
            }

            String purchaseToken = purchaseTokens.get(purchaseId);
            if (TextUtils.isEmpty(purchaseToken)) {
                int errorCode = InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode();
                errors.put(
                        purchaseId,
                        IapResults.newResult(errorCode, "Purchase token cannot be null or empty."));
                reportPurchaseError(
                        purchaseId,
                        errorCode,
                        "Purchase token cannot be null or empty.");
                continue;
            }

            String accessToken = accessTokens.get(purchaseId);
            if (TextUtils.isEmpty(accessToken)) {
                int errorCode = InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode();
                errors.put(
                        purchaseId,
                        IapResults.newResult(errorCode, "Access token cannot be null or empty."));
                reportPurchaseError(
                        purchaseId,
                        errorCode,
                        "Access token cannot be null or empty.");
                continue;
            }

            // The record is saved under the user and service zone, which is the key that
            // loadStoredPurchases reads back.
            purchaseStorage.savePurchase(purchase, userId, paymentSeq, price, productSeq, purchaseToken, accessToken, appInfo.getServiceZone());
        }

        // Loading from storage runs right after saving, so records kept by earlier runs join the
        // consume and finish steps.
        loadStoredPurchases();
    }

    /**
     * 메모리 상에 없는 다른 결제 데이터를 저장소에서 가져온다.
     */
    private void loadStoredPurchases() {
        // An empty user ID ends the flow here, because stored records are keyed by it.
        if (TextUtils.isEmpty(userId)) {
            reportError(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                    "User ID cannot be null or empty.");
            return;
        }

        // The store returns every record saved for this user and service zone, including the ones
        // just written.
        JSONArray purchaseArray = purchaseStorage.getPurchases(userId, appInfo.getServiceZone());
        // A null or empty array means nothing is stored, so the flow moves on to consumption with
        // only the in-memory purchases.
        if (purchaseArray == null || purchaseArray.length() <= 0) {
            consumePurchases();
            return;
        }

        // Each record needs all seven keys. A missing key makes getString throw, and that record
        // is skipped while the other records still load.
        for (int i = 0;i < purchaseArray.length();i++) {
            try {
                JSONObject purchaseObj = purchaseArray.getJSONObject(i);

                String purchaseData = purchaseObj.getString("purchaseData");
                String purchaseSignature = purchaseObj.getString("purchaseSignature");
                String productSeq = purchaseObj.getString("productSeq");
                String paymentSeq = purchaseObj.getString("paymentSeq");
                String price = purchaseObj.getString("price");
                String purchaseToken = purchaseObj.getString("purchaseToken");
                String accessToken = purchaseObj.getString("accessToken");

                // The purchase is rebuilt from the stored data and signature, which gives back its
                // product ID and purchase ID.
                OneStorePurchase oneStorePurchase = new OneStorePurchase(purchaseData, purchaseSignature);
                String productId = oneStorePurchase.getProductId();
                String purchaseId = oneStorePurchase.getPurchaseId();

                // A purchase that failed in this run is not revived from storage, so its error
                // stays in the results.
                if (errors.containsKey(purchaseId)) {
                    continue;
                }

                // A stored record overwrites any in-memory values for the same purchase ID.
                // Records from earlier runs enter here with their saved tokens and skip
                // reservation and verification.
                purchases.put(purchaseId, oneStorePurchase);
                productSeqs.put(purchaseId, productSeq);
                paymentSeqs.put(purchaseId, paymentSeq);
                prices.put(purchaseId, price);
                productIds.put(purchaseId, productId);
                purchaseTokens.put(purchaseId, purchaseToken);
                accessTokens.put(purchaseId, accessToken);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }

        consumePurchases();
    }

    /**
     * 결제를 소비 처리한다.
     */
    private void consumePurchases() {
        if (purchases.isEmpty()) {
            finishPurchases();
            return;
        }

        // Consumption runs on the executor thread, which blocks until every consume callback has
        // come back.
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // The latch counts every purchase, and each one counts down exactly once: on skip,
                // on validation failure, or in its consume callback whether the consume succeeded
                // or failed. For example, with three purchases of which one already failed, one
                // countdown happens at once and two happen in the callbacks.
                CountDownLatch latch = new CountDownLatch(purchases.size());
                for (String purchaseId : purchases.keySet()) {
                    if (errors.containsKey(purchaseId)) {
                        latch.countDown();
                        continue;
                    }

                    OneStorePurchase purchase = purchases.get(purchaseId);
                    if (purchase == null) {
                        int errorCode = InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode();
                        errors.put(purchaseId, IapResults.newResult(errorCode, "Purchase data cannot be null."));
                        reportPurchaseError(
                                purchaseId,
                                errorCode,
                                "Purchase data cannot be null.");
                        latch.countDown();
                        continue;
                    }

                    // Consuming needs a purchase token, which only verification or a stored record
                    // provides.
                    if (TextUtils.isEmpty(purchaseTokens.get(purchaseId))) {
                        int errorCode = InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode();
                        errors.put(
                                purchaseId,
                                IapResults.newResult(
                                        errorCode,
                                        "Purchase token cannot be null or empty."));
                        reportPurchaseError(
                                purchaseId,
                                errorCode,
                                "Purchase token cannot be null or empty.");
                        latch.countDown();
                        continue;
                    }

                    // The purchase parameter of this callback shadows the outer purchase, and the
                    // error is recorded under the captured purchaseId.
                    com.pridalio.android.iap.onestore.billing.BillingClient.PurchaseCallback consumeListener = new com.pridalio.android.iap.onestore.billing.BillingClient.PurchaseCallback() {
                        @Override
                        public void onResult(@NonNull com.pridalio.android.iap.onestore.billing.model.BillingResult billingResult, @Nullable OneStorePurchase purchase) {
                            // A successful consume only counts down. A failure records
                            // INAPP_CONSUME_ERROR and is logged without a server response.
                            if (!billingResult.isFailure()) {
                                latch.countDown();
                                return;
                            }

                            int errorCode = InAppExceptionType.INAPP_CONSUME_ERROR.getErrorCode();
                            errors.put(
                                    purchaseId,
                                    IapResults.newResult(
                                            errorCode,
                                            "Consumption failed.",
                                            billingResult));
                            reportPurchaseError(
                                    purchaseId,
                                    errorCode,
                                    "Consumption failed.");
                            latch.countDown();
                        }
                    };
                    oneStoreApi.consumePurchase(purchase, consumeListener);
                }

                try {
                    // await returns once all purchases have counted down. When it is interrupted,
                    // the stack trace is printed and the flow goes on to finishing anyway.
                    latch.await();
                } catch (InterruptedException exception) {
                    exception.printStackTrace();
                }

                finishPurchases();
            }
        });
    }

    /**
     * 결제를 완료 처리한다.
     */
    private void finishPurchases() {
        // With no purchases, the flow goes straight to building the result list, which is then
        // empty.
        if (purchases.isEmpty()) {
            completeFlow();
            return;
        }

        runInBackground(new Runnable() {
            @Override
            public void run() {
                for (String purchaseId : purchases.keySet()) {
                    if (errors.containsKey(purchaseId)) {
                        continue;
                    }

                    // The payment sequence, access token and purchase token must each be present
                    // before the FINISH status is sent. The first one missing records the error.
                    String paymentSeq = paymentSeqs.get(purchaseId);
                    if (TextUtils.isEmpty(paymentSeq)) {
                        int errorCode = InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode();
                        errors.put(
                                purchaseId,
                                IapResults.newResult(
                                        errorCode,
                                        "Payment sequence cannot be null or empty."));
                        reportPurchaseError(
                                purchaseId,
                                errorCode,
                                "Payment sequence cannot be null or empty.");
                        continue;
                    }

                    String accessToken = accessTokens.get(purchaseId);
                    if (TextUtils.isEmpty(accessToken)) {
                        int errorCode = InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode();
                        errors.put(
                                purchaseId,
                                IapResults.newResult(errorCode, "Access token cannot be null or empty."));
                        reportPurchaseError(
                                purchaseId,
                                errorCode,
                                "Access token cannot be null or empty.");
                        continue;
                    }

                    if (TextUtils.isEmpty(purchaseTokens.get(purchaseId))) {
                        int errorCode = InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode();
                        errors.put(
                                purchaseId,
                                IapResults.newResult(
                                        errorCode,
                                        "Purchase token cannot be null or empty."));
                        reportPurchaseError(
                                purchaseId,
                                errorCode,
                                "Purchase token cannot be null or empty.");
                        continue;
                    }

                    // A FINISH status is sent for the payment sequence, with the access token from
                    // the reservation or the stored record.
                    PaymentStatusChange purchaseChange = PaymentStatusChange.builder()
                            .setPaymentSeq(paymentSeq)
                            .setAccessToken(accessToken)
                            .setPurchaseStatus("FINISH")
                            .build();

                    try {
                        mobillClient.changePurchaseStatus(purchaseChange);
                        // The local record is deleted by order ID only after the server accepts
                        // the status change.
                        purchaseStorage.deletePurchase(purchases.get(purchaseId).getOrderId());
                    } catch (BillingException exception) {
                        BillingResult result = exception.getBillingResult();
                        // 이 두 응답 코드에서는 실패해도 저장된 결제를 삭제한다.
                        switch (result.getCode()) {
                            // 5024 falls through into the same delete as 5025, and that delete
                            // falls through to default's break. Every code, including these two,
                            // still records the error below.
                            case 5024:
                            case 5025:
                                purchaseStorage.deletePurchase(purchases.get(purchaseId).getOrderId());
                            default:
                                // do nothing
                                break;
                        }
                        int errorCode = InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode();
                        errors.put(
                                purchaseId,
                                IapResults.newResult(
                                        errorCode,
                                        "Purchase finish failed.",
                                        result));
                        reportPurchaseErrorWithResponse(
                                purchaseId,
                                errorCode,
                                "Purchase finish failed.",
                                exception.getBillingResult());
                    }
                }

                completeFlow();
            }
        });
    }

    /**
     * 결제 처리를 완료한다.
     */
    private void completeFlow() {
        // Builds one result for every purchase still held, including failed ones, and uses code 0
        // for a purchase with no recorded error.
        List<PurchaseResult> purchaseResults = new ArrayList<>();
        for (String purchaseId: purchases.keySet()) {
            FlowResult result = errors.get(purchaseId);
            if (result == null) {
                result = IapResults.newResult(0, "Purchase successful.");
            }

            String paymentSeq = paymentSeqs.get(purchaseId);
            // A missing payment sequence or item sequence replaces the result with a developer
            // error, even one already taken from errors. If both are missing, the item-sequence
            // message is the one kept.
            if (TextUtils.isEmpty(paymentSeq)) {
                result = IapResults.newResult(
                        InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                        "Payment sequence cannot be null or empty.");
            }

            String productSeq = productSeqs.get(purchaseId);
            if (TextUtils.isEmpty(productSeq)) {
                result = IapResults.newResult(
                        InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(),
                        "Product sequence cannot be null or empty.");
            }

            String productId = productIds.get(purchaseId);
            String price = prices.get(purchaseId);
            String purchaseToken = purchaseTokens.get(purchaseId);

            // Values may be null for purchases that failed early, and they are passed to the
            // builder as they stand.
            PurchaseBuilder builder = PurchaseBuilder
                    .builder()
                    .setPaymentSeq(paymentSeq)
                    .setItemSeq(productSeq)
                    .setProductId(productId)
                    .setPrice(price)
                    .setCurrency("KRW")
                    .setPurchaseToken(purchaseToken)
                    .build();

            PurchaseResult purchaseResult = new PurchaseResult(result, builder);
            purchaseResults.add(purchaseResult);
        }

        // The overall result is always code 0 at this point, and per-purchase failures are carried
        // only inside the list.
        deliverResult(
                IapResults.newResult(0, "Purchase flow successful."),
                purchaseResults);
    }

    /**
     * 오류를 보고하고 실패 결과를 전달한다.
     */
    private void reportError(
            int errorCode,
            @NonNull String message) {
        // Logs the failure without purchase details, then delivers it with a null list. This ends
        // the flow because callers return right after.
        OneStoreErrorLogger
                .iapError(TAG, errorCode, message, appInfo);
        deliverResult(IapResults.newResult(errorCode, message), null);
    }

    /**
     * 원스토어 SDK 오류를 보고하고 실패 결과를 전달한다.
     */
    private void reportErrorWithResult(
            int errorCode,
            @NonNull String message,
            @NonNull com.pridalio.android.iap.onestore.billing.model.BillingResult result) {
        OneStoreErrorLogger
                .oneStoreError(TAG, errorCode, message, result, appInfo);
        // The store SDK's result is attached to both the log entry and the delivered failure.
        deliverResult(IapResults.newResult(errorCode, message, result), null);
    }

    /**
     * 결제 처리 실패를 보고한다.
     */
    private void reportErrorWithResponse(
            int errorCode,
            @NonNull String message,
            @NonNull BillingResult billingResult) {
        OneStoreErrorLogger
                .mobillError(TAG, errorCode, message, billingResult, appInfo);
        // The server's billing result is attached to both the log entry and the delivered failure.
        deliverResult(IapResults.newResult(errorCode, message, billingResult), null);
    }

    /**
     * 결제 다시 처리 결과를 전달한다.
     */
    private void deliverResult(
            @NonNull final FlowResult result,
            @Nullable final List<PurchaseResult> purchases) {
        // Results are posted to the UI thread, because the flow can reach this point from an SDK
        // callback or from the executor thread.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesProcessed(result, purchases);
                }
            }
        });
    }

    /**
     * 결제 처리 실패를 보고한다.
     */
    private void reportPurchaseError(@NonNull String purchaseId, int errorCode, @NonNull String message) {
        // Logs a failure for one purchase with whatever values the maps hold at this point, which
        // may be null. Nothing is delivered to the listener.
        String productId = productIds.get(purchaseId);
        String productSeq = productSeqs.get(purchaseId);
        String price = prices.get(purchaseId);
        String paymentSeq = paymentSeqs.get(purchaseId);
        String purchaseToken = purchaseTokens.get(purchaseId);
        OneStorePurchase purchase = purchases.get(purchaseId);
        OneStoreErrorLogger
                .iapError(
                        TAG,
                        errorCode,
                        message,
                        appInfo,
                        userId,
                        productId,
                        productSeq,
                        price,
                        paymentSeq,
                        purchase,
                        purchaseToken);
    }

    /**
     * 결제 처리 실패를 보고한다.
     */
    private void reportPurchaseErrorWithResponse(
            String purchaseId,
            int errorCode,
            String message,
            BillingResult billingResult) {
        // Works like reportPurchaseError but also logs the server's billing result, and it
        // likewise delivers nothing.
        String productId = productIds.get(purchaseId);
        String productSeq = productSeqs.get(purchaseId);
        String price = prices.get(purchaseId);
        String paymentSeq = paymentSeqs.get(purchaseId);
        String purchaseToken = purchaseTokens.get(purchaseId);
        OneStorePurchase purchase = purchases.get(purchaseId);
        OneStoreErrorLogger.mobillError(
                TAG,
                errorCode,
                message,
                billingResult,
                appInfo,
                userId,
                productId,
                productSeq,
                price,
                paymentSeq,
                purchase,
                purchaseToken);
    }

    /**
     * 다른 스레드에서 작업을 실행한다.
     */
    private void runInBackground(@NonNull Runnable runnable) {
        // Tasks queue behind any task that is still running on the single worker thread.
        executor.execute(runnable);
    }

}
