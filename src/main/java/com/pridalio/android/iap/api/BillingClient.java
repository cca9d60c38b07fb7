package com.pridalio.android.iap.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pridalio.android.iap.util.Validate;

import java.util.List;

/**
 * <p>
 * In-App Purchase API 호출을 위한 인터페이스
 * </p>
 */
public interface BillingClient {

    interface VerifyCallback {

        /**
         * purchase is null whenever the result describes a failure.
         */
        void onResult(@NonNull BillingResult result, @Nullable PurchaseInfo purchase);
    }

    interface ConsumeCallback {

        void onResult(@NonNull BillingResult result);
    }

    interface QueryItemsCallback {

        void onResult(@NonNull BillingResult result, @Nullable List<ItemInfo> items);
    }

    interface QueryPurchasesCallback {

        void onResult(@NonNull BillingResult result, @Nullable List<PurchaseInfo> purchases);
    }

    interface ReserveCallback {

        void onResult(@NonNull BillingResult result, @Nullable ReservationInfo reservation);
    }

    interface ChangeStatusCallback {

        void onResult(@NonNull BillingResult result);
    }


    /**
     * Sends a payment status change to the server; throws BillingException when the server reports
     * a failure.
     */
    @WorkerThread
    void changePurchaseStatus(@NonNull PaymentStatusChange paymentStatusChange) throws BillingException;

    void changePurchaseStatusAsync(@NonNull PaymentStatusChange paymentStatusChange, @NonNull ChangeStatusCallback callback);

    /**
     * <p>
     * 앱에 설정된 아이템 목록을 가져옵니다.
     * </p>
     *
     * @param includeAll 전체 아이템 목록을 조회할지 여부
     * @return 조회된 {@link ItemInfo} 항목의 리스트를 반환합니다.<br/>
     * @see ItemInfo
     */
    @NonNull
    @WorkerThread
    List<ItemInfo> queryItems(boolean includeAll) throws BillingException;

    /**
     * <p>
     * 모든 아이템 목록을 가져옵니다.
     * </p>
     *
     * @return 조회된 {@link ItemInfo} 항목의 리스트를 반환합니다.<br/>
     * @see ItemInfo
     */
    @NonNull
    @WorkerThread
    List<ItemInfo> queryItems() throws BillingException;

    /**
     * <p>
     * 사용자의 구매 내역을 가져옵니다.
     * </p>
     *
     * @return 조회된 {@link PurchaseInfo} 항목의 리스트를 반환합니다.
     * @see PurchaseInfo
     */
    @NonNull
    @WorkerThread
    List<PurchaseInfo> queryPurchases(@NonNull String userId) throws BillingException;

    /**
     * <p>
     * 검증된 purchaseInfo를 소비 처리합니다.
     * </p>
     *
     * @param purchaseInfo {@link BillingClient#verifyPurchase(PurchaseVerification)} 호출을 통해 검증된
     *                     {@link PurchaseInfo} 객체입니다.
     * @see PurchaseInfo
     * @see BillingClient#verifyPurchase(PurchaseVerification)
     */
    @WorkerThread
    void consumePurchase(@NonNull PurchaseInfo purchaseInfo) throws BillingException;

    /**
     * <p>
     * IAP 주문 결제 예약을 요청하고 예약 정보를 반환합니다.
     * </p>
     *
     * @param reservationRequest 결제 예약을 위한 정보 클래스
     * @see ReservationRequest
     */
    @NonNull
    @WorkerThread
    ReservationInfo reservePurchase(@NonNull ReservationRequest reservationRequest) throws BillingException;

    /**
     * <p>
     * IAP 주문 결제 예약 처리를 합니다.<br/>
     * 결과는 콜백으로 전달됩니다.
     * </p>
     *
     * @param reservationRequest 결제 예약을 위한 정보 클래스
     * @see ReservationRequest
     */
    void reservePurchaseAsync(@NonNull ReservationRequest reservationRequest, @NonNull ReserveCallback callback);

    /**
     * <p>
     * 스토어에서 결제를 완료 하고 받은 결제 영수증(receipt) 정보를 인증 서버로 전달하여 해당 영수증에 대한 결제 확인을 하는 절차입니다.<br/>
     * 검증 성공 시 결제 정보(purchase token)를 반환합니다.
     * </p>
     *
     * @param purchaseVerification 결제 영수증 정보, 주문번호, 사용자 아이디 정보 클래스
     * @see PurchaseVerification
     */
    @NonNull
    @WorkerThread
    PurchaseInfo verifyPurchase(@NonNull PurchaseVerification purchaseVerification) throws BillingException;

    void verifyPurchaseAsync(@NonNull PurchaseVerification purchaseVerification, @NonNull VerifyCallback callback);

    /**
     * <p>
     * 사용자의 구매 내역을 가져옵니다.<br/>
     * 결과는 콜백으로 전달됩니다.
     * </p>
     *
     * @see PurchaseInfo
     */
    void queryPurchasesAsync(@NonNull String userId, @NonNull QueryPurchasesCallback callback);

    /**
     * <p>
     * 검증된 purchaseInfo를 소비 처리합니다.<br/>
     * 결과는 콜백으로 전달됩니다.
     * </p>
     *
     * @param purchaseInfo {@link BillingClient#verifyPurchase(PurchaseVerification)} 호출을 통해 검증된
     *                     {@link PurchaseInfo} 객체입니다.
     * @see PurchaseInfo
     * @see BillingClient#verifyPurchase(PurchaseVerification)
     */
    void consumePurchaseAsync(@NonNull PurchaseInfo purchaseInfo, @NonNull ConsumeCallback callback);

    /**
     * <p>
     * 앱에 설정된 모든 아이템 목록을 가져옵니다.<br/>
     * 결과는 콜백으로 전달됩니다.
     * </p>
     *
     * @see ItemInfo
     */
    void queryItemsAsync(@NonNull QueryItemsCallback callback);

    /**
     * <p>
     * 앱에 설정된 아이템 목록을 가져옵니다.<br/>
     * 결과는 콜백으로 전달됩니다.
     * </p>
     *
     * @param includeAll 전체 아이템 목록을 조회할지 여부
     * @see ItemInfo
     */
    void queryItemsAsync(@NonNull QueryItemsCallback callback, boolean includeAll);

    /**
     * Chooses the REAL_ACC environment instead of REAL; it has no effect when the service zone is
     * ALPHA or BETA.
     */
    void setRealAccount(boolean enable);

    boolean isRealAccount();

    class BillingClientBuilder {

        private String appSeq;
        private String storeCode;
        private String serviceZone;

        /**
         * Service zone defaults to REAL, so only appSeq and storeCode have to be set.
         */
        public BillingClientBuilder() {
            serviceZone = "REAL";
        }

        public BillingClientBuilder setAppSeq(@NonNull String appSeq) {
            this.appSeq = appSeq;
            return this;
        }

        public BillingClientBuilder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        public BillingClientBuilder setServiceZone(@NonNull String serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Validation runs here rather than in the setters, so missing values are reported only
         * when build() is called.
         */
        public BillingClient build() {
            Validate.notNullOrEmpty(appSeq, "App sequence cannot be null or empty.");
            Validate.notNullOrEmpty(storeCode, "Store code cannot be null or empty.");
            Validate.notNullOrEmpty(serviceZone, "Service zone cannot be null or empty.");

            return new BillingClientImpl(appSeq, storeCode, serviceZone);
        }
    }
}
