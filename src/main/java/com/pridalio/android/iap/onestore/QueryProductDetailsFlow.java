/*
 * Builds the caller's product list by joining the items registered on the server with the store's
 * product details. The server item query runs first, and its results are keyed by store product
 * ID. Those keys form a single in-app details query, and only details whose ID appears in the map
 * become products. The list, or a failure from either step, goes to the listener through the UI
 * thread.
 */
package com.pridalio.android.iap.onestore;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.milevo.mobill.api.exception.InAppExceptionType;
import com.pridalio.android.iap.FlowResult;
import com.pridalio.android.iap.IapConfig;
import com.pridalio.android.iap.PaymentService;
import com.pridalio.android.iap.ProductItem;
import com.pridalio.android.iap.api.ItemInfo;
import com.pridalio.android.iap.onestore.billing.BillingClient;
import com.pridalio.android.iap.onestore.billing.ProductQuery;
import com.pridalio.android.iap.onestore.billing.model.BillingResult;
import com.pridalio.android.iap.onestore.billing.model.OneStoreProductDetails;
import com.pridalio.android.iap.onestore.logging.OneStoreErrorLogger;
import com.pridalio.android.iap.util.IapResults;
import com.pridalio.android.iap.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps only the listener as state; the item map travels between the two steps inside the
 * callbacks.
 */
class QueryProductDetailsFlow {

    private static final String LOG_TAG = "QueryProductDetailsFlow";

    private final IapConfig config;
    private final com.pridalio.android.iap.api.BillingClient mobillApi;
    private final BillingClient oneStoreApi;

    @Nullable
    private PaymentService.ProductCallback listener;

    QueryProductDetailsFlow(@NonNull IapConfig config,
                            @NonNull com.pridalio.android.iap.api.BillingClient mobillApi,
                            @NonNull BillingClient oneStoreApi) {
        this.config = config;
        this.mobillApi = mobillApi;
        this.oneStoreApi = oneStoreApi;
    }

    /**
     * Each call replaces the listener, and a result from an earlier call that is still running
     * goes to whichever listener is set when it arrives.
     */
    void start(@NonNull final PaymentService.ProductCallback listener) {
        this.listener = listener;

        queryItems();
    }

    private void queryItems() {
        com.pridalio.android.iap.api.BillingClient.QueryItemsCallback itemsListener = new com.pridalio.android.iap.api.BillingClient.QueryItemsCallback() {

            @Override
            public void onResult(@NonNull com.pridalio.android.iap.api.BillingResult billingResult, @Nullable List<ItemInfo> items) {
                if (billingResult.isFailure()) {
                    notifyFailure(InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode(), "Failed to query items registered on the server.", billingResult);
                    return;
                }

                // Keyed by market item ID; if two items share an ID, the later one in the list
                // wins.
                final Map<String, ItemInfo> itemsById = new HashMap<>();
                if (items != null) {
                    for (ItemInfo item : items) {
                        itemsById.put(item.getMarketItemId(), item);
                    }
                }
                queryProductDetails(itemsById);
            }

        };
        mobillApi.queryItemsAsync(itemsListener);
    }

    private void queryProductDetails(@NonNull final Map<String, ItemInfo> itemsById) {
        // An empty or null server list succeeds at once with an empty product list and does not
        // query the store.
        List<String> productIds = new ArrayList<>(itemsById.keySet());
        if (productIds.isEmpty()) {
            notifySuccess(new ArrayList<ProductItem>());
            return;
        }

        String productType = "inapp";
        ProductQuery query = ProductQuery.newBuilder()
                .setProductIds(productIds)
                .setProductType(productType)
                .build();
        BillingClient.ProductDetailsCallback productDetailsListener = new BillingClient.ProductDetailsCallback() {

            @Override
            public void onResult(@NonNull BillingResult billingResult, @Nullable List<OneStoreProductDetails> productDetails) {
                if (billingResult.isFailure()) {
                    // A store details failure reports the initialized-error code, unlike the
                    // server failure above.
                    notifyFailure(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(), "Query product details failed.", billingResult);
                    return;
                }

                List<ProductItem> products = new ArrayList<>();
                if (productDetails != null) {
                    for (OneStoreProductDetails details : productDetails) {
                        // The lookup is exact and case-sensitive, so store details without a
                        // registered item of the same ID are dropped.
                        ItemInfo info = itemsById.get(details.getProductId());
                        if (info == null) {
                            continue;
                        }
                        // The sequence and name come from the server item, and the ID and price
                        // come from the store; the currency is always KRW.
                        ProductItem product = ProductItem.newBuilder()
                                .setProductSeq(info.getItemSeq())
                                .setProductId(details.getProductId())
                                .setProductName(info.getItemName())
                                .setPrice(details.getPrice())
                                .setPriceCurrencyCode("KRW")
                                .build();
                        products.add(product);
                    }
                }
                notifySuccess(products);
            }

        };
        oneStoreApi.queryProductDetails(query, productDetailsListener);
    }

    private void notifySuccess(@NonNull List<ProductItem> products) {
        FlowResult result = IapResults.newResult(0, "Query product details successful.");
        deliverResult(result, products);
    }

    /**
     * Logs only the config with the server error, then sends a null product list.
     */
    private void notifyFailure(int errorCode, @NonNull String message, @NonNull com.pridalio.android.iap.api.BillingResult billingResult) {
        OneStoreErrorLogger.mobillError(LOG_TAG, errorCode, message, billingResult, config);
        FlowResult result = IapResults.newResult(errorCode, message, billingResult);
        deliverResult(result, null);
    }

    /**
     * Logs only the config with the store error, then sends a null product list.
     */
    private void notifyFailure(int errorCode, @NonNull String message, @NonNull BillingResult billingResult) {
        OneStoreErrorLogger.oneStoreError(LOG_TAG, errorCode, message, billingResult, config);
        FlowResult result = IapResults.newResult(errorCode, message, billingResult);
        deliverResult(result, null);
    }

    /**
     * Hands the callback to ThreadUtil.runOnUiThread; if the listener is null when the Runnable
     * runs, the result is dropped.
     */
    private void deliverResult(@NonNull final FlowResult result, @Nullable final List<ProductItem> products) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProductsQueried(result, products);
                }
            }
        });
    }

}
