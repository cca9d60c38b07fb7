/*
 * Declares the calls a store's payment backend must provide, with one callback type per call. Each
 * callback reports a FlowResult plus the purchase or list the call produced.
 */
package com.pridalio.android.iap;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * A store's payment service: setup and login, product query, purchase and reprocessing of
 * unfinished purchases. Results come back through the callbacks on the UI thread.
 */
public interface PaymentService {

    interface SetupCallback {
        void onSetupFinished(FlowResult result);
    }

    interface LoginCallback {
        void onLoginFinished(FlowResult result);
    }

    /**
     * Reports one PurchaseBuilder, while PurchaseQueryCallback reports a list of them and
     * QueryCallback a list of PurchaseResult.
     */
    interface PurchaseCallback {
        void onPurchaseFinished(FlowResult result, PurchaseBuilder purchase);
    }

    interface ProductCallback {
        void onProductsQueried(FlowResult result, List<ProductItem> products);
    }

    interface QueryCallback {
        void onPurchasesProcessed(FlowResult result, List<PurchaseResult> purchases);
    }

    interface PurchaseQueryCallback {
        void onResult(FlowResult result, List<PurchaseBuilder> purchases);
    }

    void startSetup(SetupCallback callback);

    void dispose();

    void launchInstaller(Activity activity);

    void login(Activity activity, int requestCode, LoginCallback callback);

    void queryProducts(ProductCallback callback);

    /**
     * The product is named by a String productSeq here, while InAppPurchase names items by a long
     * item id.
     */
    void purchase(Activity activity, String productSeq, String userId, int requestCode, PurchaseCallback callback);

    void processIncompletePurchases(String userId, QueryCallback callback);

    void queryPurchases(String userId, PurchaseQueryCallback callback);

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
