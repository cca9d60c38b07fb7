package com.pridalio.android.iap.onestore.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.pridalio.android.iap.onestore.billing.model.BillingResult;
import com.pridalio.android.iap.onestore.billing.model.OneStoreProductDetails;
import com.pridalio.android.iap.onestore.billing.model.OneStorePurchase;

import java.util.List;

/**
 * 원스토어 빌링 클라이언트를 추상화한 클래스입니다.
 */
public abstract class BillingClient {

    /**
     * 결제와 관련된 빌링 API를 제공하는 {@link BillingClient} 인스턴스를 생성하기 위한
     * {@link Builder}를 반환합니다.
     *
     * @param context 컨텍스트
     * @return {@link Builder} 객체
     */
    public static Builder newBuilder(@NonNull Context context) {
        // The context is only stored here; no connection is made until setup or a call that needs
        // one.
        return new Builder(context);
    }

    /**
     * {@link #setup(SetupCallback)}의 결과를 전달받는 콜백 메서드를 정의한 인터페이스입니다.
     */
    public interface SetupCallback {
        /**
         * 초기화를 수행한 결과와 함께 호출되는 메서드입니다.
         *
         * @param result 초기화 결과
         */
        void onResult(@NonNull BillingResult result);
    }

    /**
     * {@link BillingClient} 인스턴스를 생성하기 위한 빌더를 정의한 클래스입니다.
     */
    public static final class Builder {
        /**
         * Kept until build(), so every client built from this builder shares the same context.
         */
        @NonNull
        private final Context context;

        private Builder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * 결제와 관련된 빌링 API를 제공하는 {@link BillingClient} 인스턴스 생성합니다.
         *
         * @return {@link BillingClient} 객체
         */
        public BillingClient build() {
            // Each call returns a new client with its own helper and connection state.
            return new BillingClientImpl(context);
        }
    }

    /**
     * 액티비티 결과를 전달받아 결제 또는 업데이트 요청의 결과를 처리합니다.
     *
     * @param requestCode 요청번호
     * @param resultCode 결과 코드
     * @param data 결과 데이터
     * @return 처리 결과, 이 클라이언트의 요청이 아닌 경우는 {@code false}
     */
    @UiThread
    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 결제와 관련된 빌링 서비스를 초기화합니다.
     *
     * @param listener 빌링 서비스를 초기화 수행하면서 호출되는 콜백 메서드를 정의한 인터페이스
     */
    public abstract void setup(@NonNull SetupCallback listener);

    /**
     * {@link #checkReady(ReadyCallback)}에 사용하는 콜백 메서드입니다.
     * 빌링 사용 가능 여부의 확인 결과를 포함합니다.
     */
    public interface ReadyCallback {
        /**
         * 빌링 사용 가능 여부의 확인 결과를 전달하는 메서드입니다.
         *
         * @param result 확인 결과
         */
        void onResult(@NonNull BillingResult result);
    }

    /**
     * 원스토어 서비스와 연결한 후 빌링 사용 가능 여부를 확인합니다. 콜백 메서드로 결과를 전달합니다.
     *
     * @param listener 빌링 사용 가능 여부를 확인하면서 호출되는 콜백 메서드를 정의한 인터페이스
     */
    public abstract void checkReady(@NonNull ReadyCallback listener);

    /**
     * 빌링 버전에 대한 업데이트를 수행합니다.
     *
     * @param activity UI를 호출하는 액티비티
     * @param requestCode 요청번호
     * @param listener 빌링 버전에 대한 업데이트를 수행하면서 호출되는 콜백 메서드를 정의한 인터페이스
     */
    public abstract void launchUpdateFlow(@NonNull Activity activity,
                                          int requestCode, @NonNull UpdateFlowCallback listener);

    /**
     * {@link #launchUpdateFlow(Activity, int, UpdateFlowCallback)}에 사용하는 콜백 메서드입니다.
     * 빌링 버전에 대한 업데이트 결과를 포함합니다.
     */
    public interface UpdateFlowCallback {
        /**
         * Called with the result of the update flow, including RESULT_USER_CANCELED when the
         * update screen is cancelled.
         */
        void onResult(@NonNull BillingResult result);
    }

    /**
     * 결제 창을 호출하여 결제를 요청합니다.
     * 처리 결과는 {@link PurchaseFlowCallback}을 통해 전달됩니다.
     *
     * @param activity 결제 창을 호출하는 {@link Activity}
     * @param params 결제를 요청하기 위한 파라미터를 포함하고 있는 {@link PurchaseParams}
     * @param requestCode 결제 결과 처리에서 결과를 식별하기 위한 요청번호
     * @param listener 결제 결과를 전달하는 콜백 메서드를 정의한 인터페이스
     */
    public abstract void purchaseProduct(@NonNull Activity activity,
                                         @NonNull PurchaseParams params,
                                         int requestCode, @NonNull PurchaseFlowCallback listener);

    /**
     * {@link #purchaseProduct(Activity, PurchaseParams, int, PurchaseFlowCallback)}에 결과를 전달하기 위해
     * 사용하는 콜백 메서드입니다.
     */
    public interface PurchaseFlowCallback {
        /**
         * 결제한 결과를 처리하기 위한 메서드입니다.
         *
         * @param result 결제 결과
         * @param purchase 결제 성공 시, 결제 정보, 결제 실패 시는 {@code null}
         */
        void onResult(@NonNull BillingResult result, @Nullable OneStorePurchase purchase);
    }

    /**
     * 다수의 구매 정보를 요청하는 메서드입니다.
     *
     * @param type 구매 정보를 조회하기 위한 상품 유형
     * @param listener 구매 정보를 전달하는 콜백 메서드를 정의한 인터페이스
     */
    public abstract void queryPurchases(@NonNull String type, @NonNull PurchasesCallback listener);

    /**
     * {@link #queryPurchases(String, PurchasesCallback)}에 사용하는 콜백 인터페이스입니다.
     */
    public interface PurchasesCallback {
        /**
         * 구매 정보를 조회한 결과를 처리하기 위한 메서드입니다.
         *
         * @param result 구매 결과
         * @param purchases 결제 성공 시, 구매 정보 리스트, 결제 실패 시는 {@code null}
         */
        void onResult(@NonNull BillingResult result, @Nullable List<OneStorePurchase> purchases);
    }

    /**
     * {@link #queryProductDetails(ProductQuery, ProductDetailsCallback)} 메서드의 콜백 메서드를
     * 전달하는 인터페이스입니다.
     */
    public interface ProductDetailsCallback {
        /**
         * 아이템 정보를 조회한 결과를 처리하기 위한 메서드입니다.
         * 
         * @param result 아이템 정보 조회의 결과
         * @param product 조회된 아이템 정보, 조회 성공 시는 비어있을 수 있으며, 조회 실패 시는 {@code null}
         */
        void onResult(@NonNull BillingResult result,
                      @Nullable List<OneStoreProductDetails> product);
    }

    /**
     * 아이템의 상세 정보를 조회합니다. 처리 결과는 결과 콜백({@link ProductDetailsCallback})에 전달됩니다.
     *
     * @param query 아이템 조회에 필요한 파라미터를 포함하고 있는 {@link ProductQuery}
     * @param listener 아이템 정보를 전달하는 콜백 메서드를 정의한 인터페이스
     */
    public abstract void queryProductDetails(@NonNull ProductQuery query,
                                             @NonNull ProductDetailsCallback listener);

    /**
     * 결제를 성공한 소비성 아이템에 대해서 소비 처리를 요청합니다. 소비 처리에 결과는
     * {@link PurchaseCallback}을 통해 전달됩니다.
     *
     * @param purchase 결제 정보
     * @param listener 소비 처리 결과를 전달하는 콜백 메서드를 정의한 인터페이스
     */
    public abstract void consumePurchase(@NonNull OneStorePurchase purchase,
                                         @NonNull PurchaseCallback listener);

    /**
     * {@link #consumePurchase(OneStorePurchase, PurchaseCallback)}에 사용하는 콜백 인터페이스입니다.
     */
    public interface PurchaseCallback {
        /**
         * 결제한 소비 결과를 처리하기 위한 메서드입니다.
         *
         * @param result 소비 결과
         * @param purchase 소비 성공 시, 결제 정보, 소비 실패 시는 {@code null}
         */
        void onResult(@NonNull BillingResult result,  @Nullable OneStorePurchase purchase);
    }

    /**
     * {@link BillingClient}에서 사용된 자원을 반납합니다.
     */
    public abstract void disconnect();

    /**
     * 원스토어 설치를 요청합니다.
     *
     * @param activity UI를 호출하는 액티비티
     */
    public abstract void launchInstaller(@NonNull Activity activity);
}
