/*
 * Collects the receipt and payment details sent for verification; they are set through
 * PurchaseVerificationBuilder and read by VerifyPurchaseRequest when it builds the JSON body. The
 * constructor is package-private, so code outside the package obtains instances only from
 * builder().
 */
package com.pridalio.android.iap.api;

import android.support.annotation.NonNull;

import com.pridalio.android.iap.util.Validate;

/**
 * <p>
 * In-App Purchase 결제 검증을 위한 정보를 담고있는 클래스
 * </p>
 */
public class PurchaseVerification {

    private String appSeq;

    private String paymentSeq;

    private String signature;
    /**
     * Typed as Object and placed into the request body unchanged, so a JSONObject receipt is sent
     * as a nested object and a String receipt as a JSON string.
     */
    private Object receipt;
    private String price;
    private String currency;
    /**
     * Sent to the server under the key userKey.
     */
    private String userId;

    PurchaseVerification() {

    }

    /**
     * build rejects a null or empty appSeq, so a built instance always has one here.
     */
    public String getAppSeq() {
        return appSeq;
    }

    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    @NonNull
    public String getSignature() {
        return signature;
    }

    @NonNull
    public Object getReceipt() {
        return receipt;
    }

    @NonNull
    public String getPrice() {
        return price;
    }

    @NonNull
    public String getCurrency() {
        return currency;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    public static PurchaseVerificationBuilder builder() {
        return new PurchaseVerificationBuilder();
    }

    public static class PurchaseVerificationBuilder {

        /**
         * One instance is filled in place and returned by build, so later setter calls change an
         * object that has already been handed out.
         */
        private final PurchaseVerification info;

        private PurchaseVerificationBuilder() {
            info = new PurchaseVerification();
        }

        public PurchaseVerificationBuilder setAppSeq(@NonNull String appSeq) {
            info.appSeq = appSeq;
            return this;
        }

        public PurchaseVerificationBuilder setPaymentSeq(@NonNull String paymentSeq) {
            info.paymentSeq = paymentSeq;
            return this;
        }

        public PurchaseVerificationBuilder setSignature(@NonNull String signature) {
            info.signature = signature;
            return this;
        }

        public PurchaseVerificationBuilder setReceipt(@NonNull Object receipt) {
            info.receipt = receipt;
            return this;
        }

        public PurchaseVerificationBuilder setPrice(@NonNull String price) {
            info.price = price;
            return this;
        }

        public PurchaseVerificationBuilder setCurrency(@NonNull String currency) {
            info.currency = currency;
            return this;
        }

        public PurchaseVerificationBuilder setUserId(@NonNull String userId) {
            info.userId = userId;
            return this;
        }

        /**
         * receipt is checked only for null, since it is not a String; the six String fields must
         * also be non-empty.
         */
        public PurchaseVerification build() {
            Validate.notNullOrEmpty(info.appSeq, "App sequence cannot be null or empty.");
            Validate.notNullOrEmpty(info.paymentSeq, "Payment sequence cannot be null or empty.");
            Validate.notNullOrEmpty(info.signature, "Signature cannot be null or empty.");
            Validate.notNull(info.receipt, "Receipt cannot be null.");
            Validate.notNullOrEmpty(info.price, "Price cannot be null or empty.");
            Validate.notNullOrEmpty(info.currency, "Price currency code cannot be null or empty.");
            Validate.notNullOrEmpty(info.userId, "User ID cannot be null or empty.");

            return info;
        }
    }
}
