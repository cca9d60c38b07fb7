package com.pridalio.android.iap.onestore.billing;

import android.support.annotation.Nullable;

import com.pridalio.android.iap.util.Validate;

/**
 * 결제 요청하기 위하여 필요한 파라미터를 포함하고 있는 클래스입니다.
 */
public class PurchaseParams {

    private String productId;
    private String productType;

    private String developerPayload;
    /**
     * 결제할 아이템 아이디를 반환합니다.
     *
     * @return 결제할 아이템 아이디
     */
    public String getProductId() {
        return productId;
    }

    /**
     * 결제할 아이템 유형을 반환합니다.
     *
     * @return 결제할 아이템 유형
     */
    public String getProductType() {
        return productType;
    }
    
    /**
     * 개발자 임의 데이터를 반환합니다.
     *
     * @return 개발자 임의 데이터
     */
    public String getDeveloperPayload() {
        return developerPayload;
    }
    
    /**
     * 아이템을 결제할 때 사용하는 파라미터를 포함하는 객체를 생성하기 위한 빌더를 반환합니다.
     *
     * @return {@link Builder} 객체
     */
    public static Builder newBuilder() {
        return new Builder();
    }
    
    /**
     * {@link PurchaseParams} 객체를 생성하기 위한 빌더를 정의한 클래스입니다.
     */
    public static class Builder {

        /**
         * build() returns this same instance, so setters called after build() change the returned
         * params.
         */
        private PurchaseParams param = new PurchaseParams();

        private Builder() {
        }

        /**
         * 결제할 아이템 아이디를 설정합니다.
         *
         * @param productId 결제할 아이템 아이디
         * @return 현재 빌더 객체
         */
        public Builder setProductId(String productId) {
            param.productId = productId;
            return this;
        }

        /**
         * 결제할 아이템 유형을 설정합니다.
         *
         * @param productType 결제할 아이템 유형
         * @return 현재 빌더 객체
         */
        public Builder setProductType(String productType) {
            param.productType = productType;
            return this;
        }
        
        /**
         * 결제 요청에 함께 전달하는 개발자 임의 데이터를 설정합니다.
         *
         * @param developerPayload 개발자 임의 데이터
         * @return 현재 빌더 객체
         */
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            // Null is allowed here; it is sent to the helper as an empty string when purchasing.
            param.developerPayload = developerPayload;
            return this;
        }

        /**
         * 빌더를 통해서 생성된 결과를 얻기 위한 메서드로 아이템 결제를 요청하기 위한 파라미터를 포함하고 있는
         * {@link PurchaseParams} 객체를 반환합니다.
         *
         * @return {@link PurchaseParams} 객체
         */
        public PurchaseParams build() {
            // Only the id and type are required. The developer payload is not validated.
            Validate.notNullOrEmpty(param.productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(param.productType, "Product type cannot be null or empty.");
            return param;
        }
    }
}
