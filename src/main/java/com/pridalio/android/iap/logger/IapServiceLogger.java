/*
 * Turns payment-flow events into structured log records for IapLogger. Each public entry point
 * builds a fresh map with getPayment: userId, plus product, item, price and payment sequence when
 * a Payment is given. An overload-specific helper then adds result or purchase data. A final
 * method copies getConfig's appSeq, serviceZone and store into a new map, lays the extras over it,
 * and hands it to IapLogger.i, d or e with type "debug" and source "iap-sdk". Nothing is sent
 * until initialize has run, because IapLogger drops records while its logger is still null.
 */
package com.pridalio.android.iap.logger;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.milevo.common.INEResult;
import com.milevo.mobill.api.core.InAppConfigurationManager;
import com.milevo.mobill.api.google.service.IabResult;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.Payment;
import com.milevo.mobill.api.model.PurchaseLog;

import java.util.HashMap;
import java.util.Map;

public class IapServiceLogger {
    /**
     * Type and source strings written into every record this class emits, at all three levels.
     */
    private static String LOG_TYPE = "debug";
    private static String LOG_SOURCE = "iap-sdk";

    private IapServiceLogger() {
    }

    /**
     * Delegates to IapLogger.initialize, which keeps the first logger it builds and ignores later
     * calls. Call this before any log method, or those records are silently dropped.
     */
    public static void initialize(@NonNull final Context context) {
        IapLogger.initialize(context);
    }

    /**
     * Public info entry points differ only in the extra object they accept; each one starts from
     * its own getPayment map and passes it down.
     */
    public static void logInfo(@Nullable Payment payment, @NonNull final String message) {
        Map<String, Object> extras = getPayment(payment);
        logInfo(message, extras);
    }

    public static void logInfo(@Nullable Payment payment, @Nullable final INEResult result, @NonNull final String message) {
        Map<String, Object> extras = getPayment(payment);
        logInfo(message, result, extras);
    }

    public static void logInfo(@Nullable Payment payment, @Nullable final IabResult result, @NonNull final String message) {
        Map<String, Object> extras = getPayment(payment);
        logInfo(message, result, extras);
    }

    public static void logInfo(@Nullable Payment payment, @Nullable final PurchaseLog log, @NonNull final String message) {
        Map<String, Object> extras = getPayment(payment);
        logInfo(message, log, extras);
    }

    public static void logInfo(@Nullable Payment payment, @Nullable final Payload payload, @NonNull final String message) {
        Map<String, Object> extras = getPayment(payment);
        logInfo(message, payload, extras);
    }

    /**
     * Unlike the other info paths, this one passes extras straight to IapLogger.i without the
     * logInfo(message, extras) step, so appSeq, serviceZone and store are not added to the record.
     */
    private static void logInfo(@NonNull final String message, @Nullable final PurchaseLog log, @NonNull Map<String, Object> extras) {
        if (log != null) {
            extras.put("purchaseData", log.toString());
        }
        IapLogger.i(LOG_TYPE, LOG_SOURCE, message, extras);
    }

    /**
     * The result code and string go under detailCode and detailMessage here. The error paths store
     * the same data under errorCode and errorMessage.
     */
    private static void logInfo(@NonNull final String message, @Nullable final INEResult result, @NonNull Map<String, Object> extras) {
        if (result != null) {
            extras.put("detailCode", result.getResultCode());
            extras.put("detailMessage", result.getResultString());
        }
        logInfo(message, extras);
    }

    private static void logInfo(@NonNull final String message, @Nullable final IabResult result, @NonNull final Map<String, Object> extras) {
        if (result != null) {
            extras.put("detailCode", result.getResponse());
            extras.put("detailMessage", result.getMessage());
        }
        logInfo(message, extras);
    }

    /**
     * The payload is logged through its toString form under purchaseData, the same key the
     * PurchaseLog paths use.
     */
    private static void logInfo(@NonNull final String message, @Nullable final Payload payload, @NonNull final Map<String, Object> extras) {
        if (payload != null) {
            extras.put("purchaseData", payload.toString());
        }
        logInfo(message, extras);
    }

    /**
     * Config values go in first and extras after, so a key present in both keeps the extras value.
     * With null extras, only the three config fields are sent.
     */
    private static void logInfo(@NonNull final String message, @Nullable final Map<String, Object> extras) {
        final Map<String, Object> logData = new HashMap<>(getConfig());
        if (extras != null) {
            logData.putAll(extras);
        }
        IapLogger.i(LOG_TYPE, LOG_SOURCE, message, logData);
    }

    /**
     * Returns a new map on every call, so the helpers that add keys to it never affect another
     * call's data. userId is looked up through the configuration manager's user session on every
     * call, even when payment is null.
     */
    private static Map<String, Object> getPayment(@Nullable final Payment payment) {
        final Map<String, Object> extra = new HashMap<>();
        extra.put("userId", InAppConfigurationManager.getInstance().getUserSession().getUserId());
        if (payment != null) {
            final Map<String, Object> paymentData = getExtras(payment.getMarketItemId(), payment.getItemId(), payment.getPrice(), payment.getPaymentSeq());
            extra.putAll(paymentData);

        }
        return extra;
    }

    /**
     * Empty or null strings are left out, but price is always stored. For example, productId "",
     * itemSeq "A1", price 0f and paymentSeq null give {itemSeq="A1", price=0.0}.
     */
    private static Map<String, Object> getExtras(@Nullable final String productId, @Nullable final String itemSeq, final float price, @Nullable final String paymentSeq) {
        final Map<String, Object> extras = new HashMap<>();
        if (!TextUtils.isEmpty(productId)) {
            extras.put("productId", productId);
        }
        if (!TextUtils.isEmpty(itemSeq)) {
            extras.put("itemSeq", itemSeq);
        }
        // Stored unconditionally, so a zero price still appears in the record.
        extras.put("price", price);
        if (!TextUtils.isEmpty(paymentSeq)) {
            extras.put("paymentSeq", paymentSeq);
        }
        return extras;
    }

    public static void logDebug(@Nullable Payment payment, @NonNull final String message) {
        Map<String, Object> extras = getPayment(payment);
        logDebug(message, extras);
    }

    /**
     * extras is not null-checked here; every caller passes a map that came from getPayment.
     */
    private static void logDebug(@NonNull final String message, @NonNull final Map<String, Object> extras) {
        final Map<String, Object> logData = new HashMap<>(getConfig());
        // The payment and result keys are laid over the config keys, so extras win on any shared
        // name.
        logData.putAll(extras);

        IapLogger.d(LOG_TYPE, LOG_SOURCE, message, logData);
    }

    public static void logDebug(@Nullable Payment payment, @Nullable final IabResult result, @NonNull final String message) {
        Map<String, Object> extras = getPayment(payment);
        logDebug(message, result, extras);
    }

    public static void logDebug(@Nullable Payment payment, @Nullable final PurchaseLog log, @NonNull final String message) {
        Map<String, Object> extras = getPayment(payment);
        logDebug(message, log, extras);
    }

    /**
     * Same detailCode and detailMessage keys as the info path, but the record is sent at DEBUG
     * level.
     */
    private static void logDebug(@NonNull final String message, @Nullable final IabResult result, @NonNull final Map<String, Object> extras) {
        if (result != null) {
            extras.put("detailCode", result.getResponse());
            extras.put("detailMessage", result.getMessage());
        }
        logDebug(message, extras);
    }

    private static void logDebug(@NonNull final String message, @Nullable final PurchaseLog log, @NonNull final Map<String, Object> extras) {
        if (log != null) {
            extras.put("purchaseData", log.toString());
        }
        logDebug(message, extras);
    }

    /**
     * The whole stack trace, as produced by Log.getStackTraceString, becomes the log message. The
     * payment fields travel as extras.
     */
    public static void logError(@Nullable Payment payment, @NonNull Throwable throwable) {
        Map<String, Object> extras = getPayment(payment);
        String message = Log.getStackTraceString(throwable);
        logError(message, extras);
    }

    public static void logError(@Nullable Payment payment, @Nullable final INEResult result, @NonNull final String message) {
        Map<String, Object> extras = getPayment(payment);
        logError(message, result, extras);
    }

    public static void logError(@Nullable Payment payment, @Nullable final IabResult result, @NonNull final String message) {
        Map<String, Object> extras = getPayment(payment);
        logError(message, result, extras);
    }

    public static void logError(@Nullable Payment payment, @Nullable final Payload payload, @NonNull final String message) {
        Map<String, Object> extras = getPayment(payment);
        logError(message, payload, extras);
    }

    public static void logError(@Nullable Payment payment, @NonNull final String message) {
        Map<String, Object> extras = getPayment(payment);
        logError(message, extras);
    }

    /**
     * Error paths name the result fields errorCode and errorMessage, unlike the detail keys used
     * by info and debug.
     */
    private static void logError(@NonNull final String message, @Nullable final INEResult result, @NonNull final Map<String, Object> extras) {
        if (result != null) {
            extras.put("errorCode", result.getResultCode());
            extras.put("errorMessage", result.getResultString());
        }
        logError(message, extras);
    }

    private static void logError(@NonNull final String message, @Nullable final Payload payload, @NonNull final Map<String, Object> extras) {
        if (payload != null) {
            extras.put("purchaseData", payload.toString());
        }
        logError(message, extras);
    }

    private static void logError(@NonNull final String message, @Nullable final IabResult result, @NonNull final Map<String, Object> extras) {
        if (result != null) {
            extras.put("errorCode", result.getResponse());
            extras.put("errorMessage", result.getMessage());
        }
        logError(message, extras);
    }

    /**
     * Every Payment-based error overload ends here. It merges config, then extras, and sends at
     * ERROR level.
     */
    private static void logError(@NonNull final String message, @NonNull final Map<String, Object> extras) {
        final Map<String, Object> logData = new HashMap<>(getConfig());
        logData.putAll(extras);

        IapLogger.e(LOG_TYPE, LOG_SOURCE, message, logData);
    }

    /**
     * Sends only the three config fields; no userId or payment data is attached.
     */
    public static void logError(@NonNull final String message) {
        final Map<String, Object> logData = new HashMap<>(getConfig());

        IapLogger.e(LOG_TYPE, LOG_SOURCE, message, logData);
    }

    /**
     * extras already holds config plus errorCode and errorMessage. The private overload puts the
     * same keys again before merging, so the sent map has config, errorCode and errorMessage.
     */
    public static void logError(@NonNull final String tag, @NonNull final String message, int errorCode, @NonNull final String errorMessage) {
        Map<String, Object> extras = new HashMap<>(getConfig());
        extras.put("errorCode", errorCode);
        extras.put("errorMessage", errorMessage);
        logError(tag, message, errorCode, errorMessage, extras);

    }

    private static void logError(@NonNull final String tag, @NonNull final String message, int errorCode, @NonNull final String errorMessage, @Nullable Map<String, Object> extras) {
        final Map<String, Object> logData = new HashMap<>(getConfig());
        logData.put("errorCode", errorCode);
        logData.put("errorMessage", errorMessage);
        if (extras != null) {
            logData.putAll(extras);
        }
        IapLogger.e(LOG_TYPE, LOG_SOURCE, message, logData);
    }

    /**
     * Reads the configuration manager fresh on each call, so changes to it show up in later
     * records. It always yields exactly three keys: appSeq, serviceZone and store.
     */
    private static Map<String, Object> getConfig() {
        final Map<String, Object> config = new HashMap<>();

        config.put("appSeq", InAppConfigurationManager.getInstance().getAppId());
        config.put("serviceZone", InAppConfigurationManager.getInstance().getServer().name());
        config.put("store", InAppConfigurationManager.getInstance().getMarket().getMarketId());
        return config;
    }

}
