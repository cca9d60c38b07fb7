/*
 * Stand-in for ONE store's in-app billing service (the ONE store app's side, reached through this
 * helper). It answers unpaid: connected, billing supported, no purchases, no products; the
 * purchase and login screens it starts pay nothing, so a purchase ends as cancelled when the
 * user leaves it.
 * addProduct lists a product the app sells (tests and the host scripts call it); only a test's
 * own call pays: payPending() (not public, so a host script can't reach it; tests call it by reflection) pays for
 * the pending purchase, signing its data with the stand-in's own test key (getTestKey()); a paid purchase is owned
 * until it is consumed.
 */
package com.pridalio.android.iap.onestore.billing.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.pridalio.android.iap.onestore.billing.model.BillingResult;
import com.pridalio.android.iap.onestore.billing.model.OneStoreProductDetails;
import com.pridalio.android.iap.onestore.billing.model.OneStorePurchase;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OneStoreHelper {
    public static final String ACTION_PURCHASE = "com.onestore.iap.PURCHASE";
    public static final String ACTION_UPDATE = "com.onestore.iap.UPDATE";

    private static KeyPair testKey;
    private static final Map<String, String> catalogue = new LinkedHashMap<>();
    /** purchaseId to purchase, paid and not consumed */
    private static final Map<String, OneStorePurchase> owned = new LinkedHashMap<>();
    private static String pendingProductId;
    private static String pendingPayload;
    private static PurchaseListener purchaseListener;
    private static ActivityActionListener updateListener;

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();

        void onNeedUpdate();
    }

    /** The answers every call may get besides its success. */
    public interface ResultListener {
        void onResult(BillingResult result);

        void onServiceUnavailable();

        void onSecurityError();

        void onNeedUpdate();
    }

    public interface ActionListener extends ResultListener {
        void onSuccess();
    }

    public interface ActivityActionListener extends ResultListener {
        void onSuccess();
    }

    public interface PurchaseListener extends ResultListener {
        void onSuccess(OneStorePurchase purchase);
    }

    public interface PurchaseConsumeListener extends ResultListener {
        void onSuccess(OneStorePurchase purchase);
    }

    public interface PurchasesListener extends ResultListener {
        void onSuccess(List<OneStorePurchase> purchases, String continuationToken);
    }

    public interface ProductDetailsListener extends ResultListener {
        void onSuccess(List<OneStoreProductDetails> productDetails);
    }

    public OneStoreHelper(Context context) {
    }

    public void connect(ConnectionListener listener) {
        listener.onConnected();
    }

    public void disconnect() {
    }

    public void checkBillingSupported(int apiVersion, ActionListener listener) {
        listener.onSuccess();
    }

    public void launchUpdateFlow(int apiVersion, Activity activity, int requestCode, ActivityActionListener listener) {
        updateListener = listener;
        activity.startActivityForResult(new Intent(ACTION_UPDATE), requestCode);
    }

    public void purchase(int apiVersion, Activity activity, int requestCode, String productId, String productName,
                         String productType, String developerPayload, String gameUserId, boolean promotion,
                         PurchaseListener listener) {
        synchronized (OneStoreHelper.class) {
            pendingProductId = productId;
            pendingPayload = developerPayload;
            purchaseListener = listener;
        }
        activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("productId", productId), requestCode);
    }

    public boolean handlePurchaseResult(Intent data) {
        PurchaseListener listener = purchaseListener;
        purchaseListener = null;
        if (listener == null) {
            return false;
        }
        try {
            OneStorePurchase purchase = new OneStorePurchase(data.getStringExtra("purchaseData"), data.getStringExtra("signature"));
            if (owned.containsKey(purchase.getPurchaseId())) {
                listener.onSuccess(purchase);
            } else {
                listener.onSecurityError();
            }
        } catch (JSONException | NullPointerException e) {
            listener.onSecurityError();
        }
        return true;
    }

    public boolean handleUpdateResult(Intent data) {
        ActivityActionListener listener = updateListener;
        updateListener = null;
        if (listener == null) {
            return false;
        }
        listener.onSuccess();
        return true;
    }

    public void queryPurchases(int apiVersion, String productType, PurchasesListener listener) {
        synchronized (OneStoreHelper.class) {
            listener.onSuccess(new ArrayList<>(owned.values()), "");
        }
    }

    public void queryProductDetails(int apiVersion, ArrayList<String> productIds, String productType, ProductDetailsListener listener) {
        List<OneStoreProductDetails> details = new ArrayList<>();
        synchronized (OneStoreHelper.class) {
            for (String productId : productIds) {
                if (catalogue.containsKey(productId)) {
                    details.add(new OneStoreProductDetails(productId, catalogue.get(productId)));
                }
            }
        }
        listener.onSuccess(details);
    }

    public void consumePurchase(int apiVersion, OneStorePurchase purchase, PurchaseConsumeListener listener) {
        OneStorePurchase consumed;
        synchronized (OneStoreHelper.class) {
            consumed = owned.remove(purchase.getPurchaseId());
        }
        if (consumed != null) {
            listener.onSuccess(consumed);
        } else {
            listener.onSecurityError();
        }
    }

    /** A test's own call: the store sells this product at this price (KRW). */
    public static synchronized void addProduct(String productId, String price) {
        catalogue.put(productId, price);
    }

    /**
     * A test's own call: the user pays for the pending purchase. Gives the purchase screen's
     * result data (signed purchase data) for the activity's onActivityResult with RESULT_OK.
     */
    static synchronized Intent payPending() throws JSONException, GeneralSecurityException {
        getTestKey();
        String purchaseId = UUID.randomUUID().toString();
        String data = new JSONObject().put("orderId", "ONE-" + purchaseId).put("purchaseId", purchaseId)
                .put("productId", pendingProductId).put("purchaseTime", System.currentTimeMillis())
                .put("developerPayload", pendingPayload).toString();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(testKey.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        owned.put(purchaseId, new OneStorePurchase(data, signature));
        return new Intent().putExtra("purchaseData", data).putExtra("signature", signature);
    }

    public static synchronized PublicKey getTestKey() throws GeneralSecurityException {
        if (testKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            testKey = generator.generateKeyPair();
        }
        return testKey.getPublic();
    }
}
