/*
 * Static helpers that report IAP events and errors through IapLogger. Each error entry point picks
 * a store label (ONESTORE, MOBILL or IAP), collects detail fields in a map and passes it to error.
 * error adds the app's sequence, service zone and store code from IapConfig, plus the error code
 * and message, before logging. The purchase overloads add whichever purchase fields are non-null.
 * initialize forwards the Context to IapLogger.
 */
package com.pridalio.android.iap.onestore.logging;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.iap.IapConfig;
import com.pridalio.android.iap.logger.IapLogger;
import com.pridalio.android.iap.onestore.billing.model.BillingResult;
import com.pridalio.android.iap.onestore.billing.model.OneStorePurchase;

import java.util.HashMap;
import java.util.Map;

public class OneStoreErrorLogger {

    /**
     * Store labels passed as the first argument to IapLogger; they tell apart failures from the
     * ONE store billing result, from the API BillingResult, and from the IAP layer itself.
     */
    private static final String mobillTag = "MOBILL";
    private static final String iapTag = "IAP";
    private static final String oneStoreTag = "ONESTORE";

    /**
     * Private so the class is used only through its static methods.
     */
    private OneStoreErrorLogger() {

    }

    public static void initialize(@NonNull Context context) {
        IapLogger.initialize(context);
    }

    /**
     * The caller's map is copied into a new one, so the map passed on is never the caller's own.
     * Info entries carry the IAP label and, unlike error, get no IapConfig fields.
     */
    public static void info(@NonNull final String tag, @NonNull final String message, @Nullable final Map<String, Object> data) {
        Map<String, Object> params = new HashMap<>();
        if (data != null) {
            params.putAll(data);
        }

        IapLogger.i(iapTag, tag, message, params);
    }
    
    /**
     * Keys are merged in order: config fields, then errorCode and errorMessage, then data. A data
     * key with the same name wins; for example, data holding serviceZone "B" replaces the config's
     * zone in the logged map.
     */
    public static void error(
            @NonNull final String store,
            @NonNull final String tag,
            final int errorCode,
            @NonNull final String errorMessage,
            @NonNull final IapConfig config,
            @Nullable final Map<String, Object> data) {
        Map<String, Object> params = buildAppParams(config);
        params.put("errorCode", errorCode);
        params.put("errorMessage", errorMessage);
        if (data != null) {
            params.putAll(data);
        }

        // errorMessage is both the log message and a field in params.
        IapLogger.e(store, tag, errorMessage, params);
    }

    /**
     * Uses the ONE store BillingResult from the billing model package; its code and message are
     * logged as detailCode and detailMessage.
     */
    public static void oneStoreError(
            @NonNull final String tag,
            final int errorCode,
            @NonNull final String errorMessage,
            @NonNull final BillingResult result,
            @NonNull final IapConfig config) {
        Map<String, Object> data = new HashMap<>();
        data.put("detailCode", result.getCode());
        data.put("detailMessage", result.getMessage());
        error(oneStoreTag, tag, errorCode, errorMessage, config, data);
    }

    /**
     * The BillingResult here is the API type, written out in full because the simple name already
     * refers to the ONE store model class.
     */
    public static void mobillError(
            @NonNull final String tag,
            final int errorCode,
            @NonNull final String errorMessage,
            @NonNull final com.pridalio.android.iap.api.BillingResult result,
            @NonNull final IapConfig config) {
        Map<String, Object> data = new HashMap<>();
        data.put("detailCode", result.getCode());
        data.put("detailMessage", result.getMessage());
        error(mobillTag, tag, errorCode, errorMessage, config, data);
    }

    public static void iapError(
            @NonNull final String tag,
            final int errorCode,
            @NonNull final String errorMessage,
            @NonNull final IapConfig config) {
        error(iapTag, tag, errorCode, errorMessage, config, null);
    }

    /**
     * Same as the shorter overload, plus purchase context. detailCode and detailMessage are added
     * after the purchase fields and never share a key with them.
     */
    public static void oneStoreError(
            @NonNull final String tag,
            final int errorCode,
            @NonNull final String errorMessage,
            @NonNull final BillingResult result,
            @NonNull final IapConfig config,
            @Nullable final String userId,
            @Nullable final String productId,
            @Nullable final String itemSeq,
            @Nullable final String price,
            @Nullable final String paymentSeq,
            @Nullable final OneStorePurchase purchase,
            @Nullable final String orderId) {
        Map<String, Object> params = buildPurchaseParams(userId, productId, itemSeq, price, paymentSeq, purchase, orderId);
        params.put("detailCode", result.getCode());
        params.put("detailMessage", result.getMessage());
        error(oneStoreTag, tag, errorCode, errorMessage, config, params);
    }

    public static void mobillError(
            @NonNull final String tag,
            final int errorCode,
            @NonNull final String errorMessage,
            @NonNull final com.pridalio.android.iap.api.BillingResult result,
            @NonNull final IapConfig config,
            @Nullable final String userId,
            @Nullable final String productId,
            @Nullable final String itemSeq,
            @Nullable final String price,
            @Nullable final String paymentSeq,
            @Nullable final OneStorePurchase purchase,
            @Nullable final String orderId) {
        Map<String, Object> params = buildPurchaseParams(userId, productId, itemSeq, price, paymentSeq, purchase, orderId);
        params.put("detailCode", result.getCode());
        params.put("detailMessage", result.getMessage());
        error(mobillTag, tag, errorCode, errorMessage, config, params);
    }

    public static void iapError(
            @NonNull final String tag,
            final int errorCode,
            @NonNull final String errorMessage,
            @NonNull final IapConfig config,
            @Nullable final String userId,
            @Nullable final String productId,
            @Nullable final String itemSeq,
            @Nullable final String price,
            @Nullable final String paymentSeq,
            @Nullable final OneStorePurchase purchase,
            @Nullable final String orderId) {
        error(iapTag, tag, errorCode, errorMessage, config, buildPurchaseParams(userId, productId, itemSeq, price, paymentSeq, purchase, orderId));
    }

    /**
     * Fields that every error entry gets, read from IapConfig at each call.
     */
    private static Map<String, Object> buildAppParams(@NonNull final IapConfig config) {
        Map<String, Object> params = new HashMap<>();
        params.put("appSeq", config.getAppSequence());
        params.put("serviceZone", config.getServiceZone());
        params.put("store", config.getStoreCode());
        return params;
    }

    /**
     * Only non-null arguments become keys, so the map can be empty. For example, userId "u1" with
     * everything else null gives a map with the single key userId.
     */
    private static Map<String, Object> buildPurchaseParams(
            @Nullable final String userId,
            @Nullable final String productId,
            @Nullable final String itemSeq,
            @Nullable final String price,
            @Nullable final String paymentSeq,
            @Nullable final OneStorePurchase purchase,
            @Nullable final String orderId) {
        Map<String, Object> params = new HashMap<>();
        if (userId != null) {
            params.put("userId", userId);
        }
        if (productId != null) {
            params.put("productId", productId);
        }
        if (itemSeq != null) {
            params.put("itemSeq", itemSeq);
        }
        if (price != null) {
            params.put("price", price);
        }
        if (paymentSeq != null) {
            params.put("paymentSeq", paymentSeq);
        }
        // orderId is recorded under the key purchaseToken.
        if (orderId != null) {
            params.put("purchaseToken", orderId);
        }
        if (purchase != null) {
            // The purchase object is logged as its toString() text.
            params.put("purchaseData", purchase.toString());
        }
        return params;
    }
}
