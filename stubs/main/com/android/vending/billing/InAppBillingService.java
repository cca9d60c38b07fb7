/*
 * Stand-in for Google Play's in-app billing service (the Play Store app's side of IabHelper's
 * bind). It answers unpaid: billing supported, no purchases; its purchase screen pays nothing, so
 * a purchase ends as cancelled when the user leaves it. addProduct lists a product the app sells,
 * with its price in US dollars (tests and host scripts call it), for the SKU details. Only a test's own call to
 * purchase(sku, payload) (not public, so a host script can't reach it; tests call it by reflection) makes a
 * purchase succeed: the purchase data is signed with the stand-in's own test key (getTestKey()) and owned until
 * consumed.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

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
import java.util.Map;
import java.util.UUID;

public class InAppBillingService extends Service {
    private static KeyPair testKey;
    /** purchase token to {purchase data, signature} */
    private static final Map<String, String[]> owned = new LinkedHashMap<>();
    /** SKU to price in US dollars */
    private static final Map<String, String> catalogue = new LinkedHashMap<>();

    public static synchronized void addProduct(String sku, String price) {
        catalogue.put(sku, price);
    }

    public static synchronized PublicKey getTestKey() {
        if (testKey == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                testKey = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return testKey.getPublic();
    }

    /**
     * A test's own call: the user pays for the SKU. Gives the purchase screen's result (the signed
     * purchase data) and keeps the purchase owned until it is consumed.
     */
    static synchronized Intent purchase(String sku, String developerPayload) throws JSONException, GeneralSecurityException {
        getTestKey();
        String token = UUID.randomUUID().toString();
        String data = new JSONObject().put("orderId", "GPA." + token).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseToken", token)
                .put("developerPayload", developerPayload).toString();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(testKey.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        owned.put(token, new String[] {data, signature});
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                // Always 0 for any API version or type, while Google Play gives a nonzero code for
                // ones it doesn't support.
                return 0;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
                ArrayList<String> details = new ArrayList<>();
                synchronized (InAppBillingService.class) {
                    for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
                        String price = catalogue.get(sku);
                        if (price == null) continue;
                        try {
                            details.add(new JSONObject().put("productId", sku).put("type", type).put("title", sku)
                                    .put("price", "$" + price).put("price_currency_code", "USD")
                                    .put("price_amount_micros", new java.math.BigDecimal(price).movePointRight(6).longValue()).toString());
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
                // Unlike Google Play's reply, this bundle carries no RESPONSE_CODE.
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("DETAILS_LIST", details);
                return bundle;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku)
                        .putExtra("developerPayload", developerPayload);
                Bundle bundle = new Bundle();
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, screen, PendingIntent.FLAG_IMMUTABLE));
                return bundle;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> data = new ArrayList<>();
                ArrayList<String> signatures = new ArrayList<>();
                synchronized (InAppBillingService.class) {
                    for (String[] purchase : owned.values()) {
                        data.add(purchase[0]);
                        signatures.add(purchase[1]);
                    }
                }
                // Type and continuationToken are ignored, and there is no RESPONSE_CODE or
                // INAPP_PURCHASE_ITEM_LIST, both of which Google Play's bundle carries.
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return bundle;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                synchronized (InAppBillingService.class) {
                    return owned.remove(purchaseToken) != null ? 0 : 8;
                }
            }
        };
    }
}
