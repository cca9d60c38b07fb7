/*
 * Keeps the app id, store code, server phase and user id that the adapter registers, in one shared
 * singleton, and builds payment or billing clients from those values. Both factory methods fill in
 * a default store code and server phase when those are empty. They write the defaults back into
 * the fields, so every later getter and client sees them. The purchase client also carries the app
 * label and the device locale, while the console client gets only the store code, phase and app
 * id.
 */
package com.pridalio.android.iap.legacy;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.milevo.mobill.util.NetworkUtils;
import com.pridalio.android.iap.PaymentService;
import com.pridalio.android.iap.PaymentServiceFactory;
import com.pridalio.android.iap.api.BillingClient;
import com.pridalio.android.iap.api.Logger2;
import com.pridalio.android.iap.onestore.OneStoreLog;
import com.pridalio.android.iap.util.ApplicationHelper;

/**
 * PaymentService 및 BillingClient 생성 Helper Class
 */
class IapConfig {

    /**
     * Zero until setAppId is called; clients receive it as a decimal string, for example 1234
     * becomes "1234".
     */
    private long appId;
    @Nullable
    private String marketId;
    @Nullable
    private String serverPhase;
    @Nullable
    private String userId;

    private IapConfig() {
        // Singleton pattern.
    }

    static IapConfig getInstance() {
        return IapConfigHolder.INSTANCE;
    }

    /**
     * Switches debug logging on both logging helpers together, so they never disagree.
     */
    void setDebugMode(boolean enabled) {
        Logger2.setDebugEnabled(enabled);
        OneStoreLog.setDebugEnabled(enabled);
    }

    String getUserId() {
        return userId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    long getAppId() {
        return appId;
    }

    void setAppId(long appId) {
        this.appId = appId;
    }

    String getMarketId() {
        return marketId;
    }

    void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    String getServerPhase() {
        return serverPhase;
    }

    void setServerPhase(String serverPhase) {
        this.serverPhase = serverPhase;
    }

    /**
     * Synchronized together with createConsoleClient, so the check-then-default of marketId and
     * serverPhase cannot interleave between the two methods. A null or empty value is replaced by
     * the default and stays replaced for all later clients.
     */
    @NonNull
    synchronized PaymentService createPurchaseClient(@NonNull Context context) {
        // MarketId 기본값 설정. ('ONESTORE')
        if (TextUtils.isEmpty(marketId)) {
            this.marketId = "ONESTORE";
        }
        // ServerPhase 기본값 설정. ('REAL')
        if (TextUtils.isEmpty(serverPhase)) {
            this.serverPhase = "REAL";
        }

        return PaymentServiceFactory.create(context,
                com.pridalio.android.iap.IapConfig.newBuilder()
                        .setAppSequence(String.valueOf(appId))
                        .setExtra(ApplicationHelper.getLabel(context))
                        .setStoreCode(marketId)
                        .setServiceZone(serverPhase)
                        .setCountryCode(NetworkUtils.getLocale(context))
                        .build());
    }

    /**
     * Applies the same defaulting as createPurchaseClient; the context argument is not used in the
     * body.
     */
    @NonNull
    synchronized BillingClient createConsoleClient(@NonNull Context context) {
        // MarketId 기본값 설정. ('ONESTORE')
        if (TextUtils.isEmpty(marketId)) {
            this.marketId = "ONESTORE";
        }
        // ServerPhase 기본값 설정. ('REAL')
        if (TextUtils.isEmpty(serverPhase)) {
            this.serverPhase = "REAL";
        }

        BillingClient client = new BillingClient.BillingClientBuilder()
                .setStoreCode(marketId)
                .setServiceZone(serverPhase)
                .setAppSeq(String.valueOf(appId))
                .build();

        return client;
    }

    /**
     * Lazily built singleton: the instance is created on the first getInstance call.
     */
    private static class IapConfigHolder {
        private static final IapConfig INSTANCE = new IapConfig();
    }
}
