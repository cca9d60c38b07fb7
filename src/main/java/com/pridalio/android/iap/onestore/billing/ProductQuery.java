package com.pridalio.android.iap.onestore.billing;

import com.pridalio.android.iap.util.Validate;

import java.util.List;

/**
 * 아이템 정보를 요청하기 위하여 필요한 파라미터를 포함하고 있는 클래스입니다.
 */
public class ProductQuery {

    private String productType;
    private List<String> productIds;

    /**
     * 아이템 유형을 반환합니다.
     *
     * @return 아이템 유형
     */
    public String getProductType() {
        return productType;
    }

    /**
     * 조회할 아이템 아이디의 리스트를 반환합니다.
     *
     * @return 조회할 아이템 아이디의 리스트
     */
    public List<String> getProductIds() {
        return productIds;
    }

    /**
     * 아이템 정보를 요청할 때 사용하는 파라미터를 포함하는 객체를 생성하기 위한 빌더를 반환합니다.
     *
     * @return {@link Builder} 객체
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * {@link ProductQuery} 객체를 생성하기 위한 빌더를 정의한 클래스입니다.
     */
    public static class Builder {

        /**
         * The builder changes this instance directly and build() returns the same object, so
         * setters called after build() also change the built query.
         */
        private ProductQuery param = new ProductQuery();

        private Builder() {
        }

        /**
         * 조회할 아이템 아이디 리스트를 설정합니다.
         *
         * @param productIds 조회할 아이템 아이디 리스트
         * @return 현재 빌더 객체
         */
        public Builder setProductIds(List<String> productIds) {
            // The list is stored by reference. It is copied only when the query is sent.
            param.productIds = productIds;
            return this;
        }

        /**
         * 조회할 아이템 유형을 설정합니다.
         *
         * @param productType 조회할 아이템 유형
         * @return 현재 빌더 객체
         */
        public Builder setProductType(String productType) {
            param.productType = productType;
            return this;
        }

        /**
         * 빌더를 통해서 생성된 결과를 얻기 위한 메서드로 아이템 정보를 요청하기 위한 파라미터를 포함하고 있는
         * {@link ProductQuery} 객체를 반환합니다.
         *
         * @return {@link ProductQuery} 객체
         */
        public ProductQuery build() {
            // An empty id list passes; only null is rejected. The type must be non-null and
            // non-empty.
            Validate.notNull(param.productIds, "Product ID list cannot be null.");
            Validate.notNullOrEmpty(param.productType, "Product type cannot be null or empty.");
            return param;
        }
    }
}
