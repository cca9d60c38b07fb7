/*
 * Summarizes a completed purchase as a small JSON object with short keys, holding numeric values
 * as lowercase hex and the user ID only as an MD5 hash. A ticket is made either by the Builder,
 * which checks every field is non-empty and encodes it, or by parsing JSON such as toJson
 * produces. Getters decode the hex back to decimal, and the match methods re-encode the caller's
 * values and compare them. For example, app sequence "1000" in service zone "REAL" encodes as app
 * ID "R3e8", and price "1200" encodes as "4b0".
 */
package com.pridalio.android.iap.onestore;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.iap.util.Hash;
import com.pridalio.android.iap.util.Validate;

import java.math.BigInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구매 완료 정보를 요약한 클래스
 */
class PurchaseTicket {
    private static final String KEY_APP_ID = "aId";
    private static final String KEY_PAYMENT_SEQUENCE = "pS";
    private static final String KEY_PRICE = "p";
    private static final String KEY_USER_ID = "uId";

    private String appId;
    private String paymentSequence;
    private String price;
    private String userIdHash;

    PurchaseTicket(@Nullable String json) throws JSONException {
        // Each getString throws JSONException when its key is absent, so JSON from toJson that
        // dropped a null field cannot be parsed back.
        JSONObject jsonObj = new JSONObject(json);

        appId = jsonObj.getString(KEY_APP_ID);
        paymentSequence = jsonObj.getString(KEY_PAYMENT_SEQUENCE);
        price = jsonObj.getString(KEY_PRICE);
        userIdHash = jsonObj.getString(KEY_USER_ID);
    }

    private PurchaseTicket(@NonNull Builder builder) {
        appId = encodeAppId(builder.appSequence, builder.serviceZone);
        paymentSequence = toHex(builder.paymentSequence);
        price = toHex(builder.price);
        // Only the hash of the user ID is kept, so matchesUserId compares hashes rather than IDs.
        userIdHash = Hash.md5(builder.userId);
    }

    @Nullable
    String getPaymentSequence() {
        // Decodes the stored hex; for example, "4b0" comes back as "1200".
        return fromHex(paymentSequence);
    }

    @Nullable
    String getPrice() {
        return fromHex(price);
    }

    boolean matchesUserId(@NonNull String userId) {
        // An empty stored hash never matches; otherwise the case-insensitive compare accepts
        // upper- or lowercase hex in either hash.
        return !TextUtils.isEmpty(userIdHash) && userIdHash.equalsIgnoreCase(Hash.md5(userId));
    }

    boolean matchesAppId(@NonNull String appSequence, @NonNull String serviceZone) {
        // Only the first character of the zone is encoded, so zones sharing it, such as "REAL" and
        // "RELEASE", match the same ticket.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(serviceZone)) return false;

        String encodedAppId = encodeAppId(appSequence, serviceZone);
        return appId.equalsIgnoreCase(encodedAppId);
    }

    @Nullable
    String toJson() {
        try {
            // putOpt skips null values, so a field whose hex encoding failed is left out of the
            // JSON.
            return new JSONObject().putOpt(KEY_APP_ID, appId)
                    .putOpt(KEY_PAYMENT_SEQUENCE, paymentSequence)
                    .putOpt(KEY_PRICE, price)
                    .putOpt(KEY_USER_ID, userIdHash)
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    private static String encodeAppId(@NonNull String appSequence, @NonNull String serviceZone) {
        if (TextUtils.isEmpty(serviceZone)) return null;

        return serviceZone.charAt(0) + toHex(appSequence);
    }

    @Nullable
    private static String toHex(@NonNull String src) {
        String decimal;
        try {
            // A value that is not decimal, such as "12a", throws NumberFormatException, and null
            // is returned after the trace is printed.
            decimal = new BigInteger(src).toString(16);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }

        return decimal;
    }

    @Nullable
    private static String fromHex(@NonNull String src) {
        String decimal;
        try {
            // Parses base 16 and prints the value in decimal; invalid hex gives null.
            decimal = new BigInteger(src, 16).toString();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }

        return decimal;
    }

    static Builder newBuilder() {
        return new Builder();
    }

    static class Builder {
        private String appSequence;
        private String serviceZone;
        private String paymentSequence;
        private String price;
        private String userId;

        Builder setAppSequence(@NonNull String appSequence) {
            this.appSequence = appSequence;
            return this;
        }

        Builder setServiceZone(@NonNull String serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        Builder setPaymentSequence(@NonNull String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        Builder setPrice(@NonNull String price) {
            this.price = price;
            return this;
        }

        Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        PurchaseTicket build() {
            // Each of the five values is checked with Validate before the private constructor
            // encodes them.
            Validate.notNullOrEmpty(appSequence, "App sequence cannot be null or empty.");
            Validate.notNullOrEmpty(serviceZone, "Service zone cannot be null or empty.");
            Validate.notNullOrEmpty(paymentSequence, "Payment sequence cannot be null or empty.");
            Validate.notNullOrEmpty(price, "Price cannot be null or empty.");
            Validate.notNullOrEmpty(userId, "User ID cannot be null or empty or empty.");
            return new PurchaseTicket(this);
        }
    }
}
