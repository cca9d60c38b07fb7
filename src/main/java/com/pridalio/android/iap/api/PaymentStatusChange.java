/*
 * Carries the three values a payment status change request needs; they are set through
 * PaymentStatusChangeBuilder, whose build validates them. Package-private getters let
 * ChangePurchaseStatusRequest read the fields, while code outside the package can only build and
 * print the object.
 */
package com.pridalio.android.iap.api;

import android.support.annotation.NonNull;

import com.pridalio.android.iap.util.Validate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentStatusChange {

    /**
     * These String constants sit in a source-retained annotation type, so the annotation leaves
     * nothing in the compiled class, while the constants remain ordinary compile-time String
     * constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseFinishReason {

        String FINISH = "FINISH";
        String USER_CLOSE = "USER_CLOSE";
        String ITEM_FETCH_FAIL = "ITEM_FETCH_FAIL";
    }

    private String paymentSeq;
    private String purchaseStatus;
    private String accessToken;

    @NonNull
    String getPaymentSeq() {
        return paymentSeq;
    }

    @NonNull
    String getPurchaseStatus() {
        return purchaseStatus;
    }

    @NonNull
    String getAccessToken() {
        return accessToken;
    }

    public static PaymentStatusChangeBuilder builder() {
        return new PaymentStatusChangeBuilder();
    }

    @Override
    public String toString() {
        try {
            return new JSONObject()
                    .put("paymentSeq", paymentSeq)
                    .put("purchaseStatus", purchaseStatus)
                    .put("accessToken", accessToken)
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }

    public static class PaymentStatusChangeBuilder {

        /**
         * The builder fills one instance in place and build returns that same instance, so setters
         * called after build still change the returned object, and a second build returns it
         * again.
         */
        private final PaymentStatusChange info;

        private PaymentStatusChangeBuilder() {
            info = new PaymentStatusChange();
        }

        public PaymentStatusChangeBuilder setPaymentSeq(@NonNull String paymentSeq) {
            info.paymentSeq = paymentSeq;
            return this;
        }

        public PaymentStatusChangeBuilder setPurchaseStatus(@NonNull String purchaseStatus) {
            info.purchaseStatus = purchaseStatus;
            return this;
        }

        public PaymentStatusChangeBuilder setAccessToken(@NonNull String accessToken) {
            info.accessToken = accessToken;
            return this;
        }

        /**
         * Each of the three fields is checked with Validate.notNullOrEmpty, in field order.
         */
        public PaymentStatusChange build() {
            Validate.notNullOrEmpty(info.paymentSeq, "Payment sequence cannot be null or empty.");
            Validate.notNullOrEmpty(info.purchaseStatus, "Purchase Status cannot be null or empty.");
            Validate.notNullOrEmpty(info.accessToken, "Access token cannot be null or empty.");

            return info;
        }
    }
}
