/*
 * Collects what a payment reservation needs through a builder that fills one shared instance.
 * build passes the user id and product id to Validate.notNullOrEmpty with their messages. The
 * payment sequence and country code are not checked and may stay null. The getters are
 * package-private, so only classes in this package, such as ReservePurchaseRequest, read the
 * values.
 */
package com.pridalio.android.iap.api;

import com.pridalio.android.iap.util.Validate;

/**
 * What a payment is reserved for: the user, the store's product id and the user's country; a
 * leftover purchase's payment sequence is reused.
 */
public class ReservationRequest {
    private String paymentSeq;
    private String productId;
    private String userId;
    private String countryCode;

    String getPaymentSeq() {
        return paymentSeq;
    }

    String getProductId() {
        return productId;
    }

    String getUserId() {
        return userId;
    }

    String getCountryCode() {
        return countryCode;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * build returns this same object, so a setter called after build still changes the request
         * already handed out.
         */
        private final ReservationRequest request = new ReservationRequest();

        public Builder setPaymentSeq(String paymentSeq) {
            request.paymentSeq = paymentSeq;
            return this;
        }

        public Builder setProductId(String productId) {
            request.productId = productId;
            return this;
        }

        public Builder setUserId(String userId) {
            request.userId = userId;
            return this;
        }

        public Builder setCountryCode(String countryCode) {
            request.countryCode = countryCode;
            return this;
        }

        public ReservationRequest build() {
            Validate.notNullOrEmpty(request.userId, "User ID cannot be null or empty.");
            Validate.notNullOrEmpty(request.productId, "Product ID cannot be null or empty.");
            return request;
        }
    }
}
