package com.pridalio.android.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.iap.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 상품을 나타내는 class.
 *
 */
public class ProductItem {

    private final String productSeq;
    private final String productId;
    private final String productName;
    private final String price;
    private final String priceCurrencyCode;

    /**
     * Values are copied out of the builder, so later builder changes do not affect this item.
     */
    private ProductItem(@NonNull Builder builder) {
        productSeq = builder.productSeq;
        productId = builder.productId;
        productName = builder.productName;
        price = builder.price;
        priceCurrencyCode = builder.priceCurrencyCode;
    }

    /**
     * Product sequence.<br>
     *
     * @return Product sequence.
     */
    @NonNull
    public String getProductSeq() {
        return productSeq;
    }

    /**
     * Product id.<br>
     *
     * @return Product id.
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * Product name.<br>
     *
     * @return Product name.
     */
    @Nullable
    public String getProductName() {
        return productName;
    }

    /**
     * Price.<br>
     *
     * @return Price.
     */
    @NonNull
    public String getPrice() {
        return price;
    }

    /**
     * Price currency code.<br>
     *
     * @return Price currency code.
     */
    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String toString() {
        try {
            JSONObject jsonObject = new JSONObject();

            // putOpt skips null values, so an unset productName is absent from the output rather
            // than written as null.
            jsonObject.putOpt("productSeq", productSeq);
            jsonObject.putOpt("productId", productId);
            jsonObject.putOpt("productName", productName);
            jsonObject.putOpt("price", price);
            jsonObject.putOpt("priceCurrencyCode", priceCurrencyCode);

            // Indented by 2 spaces per level, for logs.
            return jsonObject.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only if JSON building throws. The default Object form is returned instead.
        return super.toString();
    }

    /**
     * {@link ProductItem} 를 구성할 수 있는 {@code Builder}를 반환한다.<br>
     *
     * @return {@code Builder}
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * {@link ProductItem} 를 구성할 수 있는 {@code Builder}입니다.<br>
     */
    public static class Builder {
        private String productSeq;
        private String productId;
        private String productName;
        private String price;
        private String priceCurrencyCode;

        private Builder() {
        }

        /**
         * Product sequence.<br>
         *
         * @param productSeq Product sequence.
         * @return {@code Builder}
         */
        public Builder setProductSeq(@NonNull String productSeq) {
            this.productSeq = productSeq;
            return this;
        }

        /**
         * Product id.<br>
         *
         * @param productId Product id.
         * @return {@code Builder}
         */
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Product name.<br>
         *
         * @param productName Product name.
         * @return {@code Builder}
         */
        public Builder setProductName(String productName) {
            // productName is the only optional field. build() does not check it.
            this.productName = productName;
            return this;
        }

        /**
         * Price.<br>
         *
         * @param price Price.
         * @return {@code Builder}
         */
        public Builder setPrice(@NonNull String price) {
            this.price = price;
            return this;
        }

        /**
         * Price currency code.<br>
         *
         * @param priceCurrencyCode Price currency code.
         * @return {@code Builder}
         */
        public Builder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        /**
         * {@link ProductItem} 를 생성합니다.
         *
         * @return {@link ProductItem}
         */
        public ProductItem build() {
            // Empty strings are rejected as well as null, despite the messages. The first failing
            // field, in this order, is the one reported.
            Validate.notNullOrEmpty(productSeq, "Product sequence cannot be null.");
            Validate.notNullOrEmpty(productId, "Product ID cannot be null.");
            Validate.notNullOrEmpty(price, "Price cannot be null.");
            Validate.notNullOrEmpty(priceCurrencyCode, "Price currency code cannot be null.");

            return new ProductItem(this);
        }
    }
}
