package com.milevo.mobill.api.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.internal.RepositoryMaster;
import com.milevo.mobill.api.model.Item;
import com.milevo.mobill.util.DebugLog;
import com.milevo.mobill.util.ObjectUtils;
import com.pridalio.android.iap.logger.IapServiceLogger;

/**
 * @brief IAP API 클래스
 * - initialize()함수 호출 시 Config 등록 및 Repository open등이 수행됨.
 * */
public final class NEIAP {

    /**
     * API호출 시 콜백을 구분자로 발급되는 Key
     * Value값으로는 {@link Integer} 타입을 사용
     * */
	static final String CALLBACK_KEY = "callbackId";

    /**
     * RequestPurchase API 사용시 사용될 아이템 정보에 대한
     * Key값을 의미한다.
     * Value값으로는 {@link INEItem} 타입을 사용
     * */
	static final String ITEM_KEY = "item";

	/**
     * IAP API 구현체
     * */
    private static InternalInAppPurchase mMobill;
    /**
     * Holds the application context rather than an Activity, so this static field does not keep a
     * finished Activity alive.
     */
    private static Context sContext;

	/**
     * API사용에 대한 초기화를 진행하는 함수
     * */
    static boolean initialize(Context context, INECallback callback) {
        // When already initialized, configuration and repository setup are skipped. A fresh
        // instance from the factory is injected, true is returned, and the callback is not
        // invoked.
        if (!ObjectUtils.isEmpty(mMobill)) {
            DebugLog.i("mMobill object is exist");

            NEIAP.setINEIAP(InAppFactoryManager.getInstance());

            return true;
        }

        DebugLog.d("mMobill is null");

        // Set before configuration so that setINEIAP can initialize the service logger with it.
        NEIAP.sContext = context.getApplicationContext();

        DebugLog.i("mMobill Configurations start");
        boolean init = InAppConfigurationManager.getInstance().initialize(context.getApplicationContext(), callback);
        DebugLog.d("mMobill Configurations result: " + init);
        // On failure mMobill stays null, so the null checks in the API methods skip their work.
        // This method does not invoke the callback itself here.
        if (!init) {
            return false;
        }

        // Repository Open
        RepositoryMaster.open(context.getApplicationContext());

        final InternalInAppPurchase inAppPurchase = InAppFactoryManager.getInstance();
        // A null implementation means the configured market is unsupported. The caller gets
        // UNSUPPORTED_MARKET with the market id, if a callback was given, and mMobill stays null.
        if (inAppPurchase != null) {
            NEIAP.setINEIAP(inAppPurchase);
        } else {
            if (null != callback) {

                // 지원되지 않는 마켓
                final InAppResult inAppResult = new InAppResult(
                        InAppExceptionType.UNSUPPORTED_MARKET.getErrorCode(),
                        InAppExceptionType.UNSUPPORTED_MARKET.getMessageWithMarketId(
                                InAppConfiguration.inAppMarket.getMarketId()));
                callback.onCallback(inAppResult, null);
            }

            return false;
        }

        return true;
    }

    /**
     * 로거를 초기화하고 API 구현체를 주입한다.
     * */
    private static void setINEIAP(InternalInAppPurchase inAppPurchase) {
        DebugLog.i("Inject IAP API interface");

        DebugLog.i("InAppConfigurationManager.getInstance().getMarket().getMarketId(): "
                + InAppConfigurationManager.getInstance().getMarket().getMarketId() );
        DebugLog.i("InAppConfigurationManager.getInstance().getAppId(): "
                + InAppConfigurationManager.getInstance().getAppId() );

        // The logger is initialized only once a context is known, and it is initialized again on
        // every injection.
        if (sContext != null) {
            IapServiceLogger.initialize(sContext);
        }

        NEIAP.mMobill = inAppPurchase;
    }

    /**
     * 구매 요청을 구현체에 전달한다.
     * @param activity    구매 정보를 가져오기 위한 요청자 Activity
     * @param item    RequestPurchase 요청을 위한 아이템 정보를 전달
     * @param callback    결과값을 피호출자에게 전달하가 위한 Callback
     */
    static void purchase(Activity activity, INEItem item, INECallback callback) {
        // There is no null check, so initialize must have succeeded first; otherwise this throws a
        // NullPointerException.
        mMobill.requestPurchase(activity, item, callback);
    }

	/**
	 * 구매를 진행하는 Activity의 Lifecycle에 의해서 재개되는 시점을 구현체에 전달한다.
     * */
    static void onResume() {
        if (mMobill != null) {
            mMobill.onResume();
        } else {
            DebugLog.d("mMobill is null");
        }
    }

    /**
     * 구매를 진행하는 Activity의 Lifecycle에 의해서 재시작되는 시점을 구현체에 전달한다.
     * */
    static void onRestart() {
        if (mMobill != null) {
            mMobill.onRestart();
        } else {
            DebugLog.d("mMobill is null");
        }
    }

    /**
     * 마켓의 결제창 UX가 처리된 후, 결과값을 구현체에 전달하는 함수
     * */
    static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mMobill != null) {
            mMobill.onActivityResult(requestCode, resultCode, data);
        } else {
            DebugLog.d("mMobill is null");
        }
    }

    /**
     * 구매를 진행하기 위한 주체(Caller Activity)가 종료가 되는 시점을 나타낸다.
     * */
    static void onDestroy() {
        // A missing implementation is ignored here without logging, unlike the other lifecycle
        // methods.
        if (mMobill != null) {
            mMobill.onDestroy();
        }
    }

    // region Utilities
    static Context getApplicationContext() {
        return NEIAP.sContext;
    }
    // endregion

    // region API
    /**
     * 유저 아이디를 등록합니다.
     * 클라이언트에서 등록하고자하는 유저아이디가 수시 변하는 경우
     * @param userId 유저 아이디
     * @return 결과값
     */
    @Deprecated
    public static INEResult registerUserId(Object userId) {
        // String.valueOf turns a null id into the text "null" rather than rejecting it. The result
        // always reports success.
        InAppConfigurationManager.getInstance().registerUserId(String.valueOf(userId));
        return new InAppResult(true, 0, null);
    }

    /**
     * 클라이언트에서 구매를 위해 사용자가 선택한 아이템 정보를 전달하기 위한 아이템 객체를 생성한다.
     * @param itemId 아이템의 고유번호
     * @param currency 아이템의 통화 단위
     * @param price 아이템의 가격
     * @return 아이템정보 객체
     */
    @Deprecated
    public static INEItem createItem(long itemId, String currency, float price) {
        DebugLog.d("아이템의 고유번호::itemID: " + itemId);
        DebugLog.d("아이템의 통화 단위::currency: " + currency);
        DebugLog.d("아이템의 가격::price: " + price);
        return new Item(itemId, currency, price);
    }

    /**
     * 본격적으로 구매를 진행하기 위해 구매하고자 하는 상품 정보를 전달 및 구매절차를 시작할 것을 요청하기 위한 API
     * @param activity 구매 정보를 가져오기 위한 요청자 Activity
     * @param item 구매하고자 하는 상품의 정보(상품id, 금액, 통화 단위정보 등을 포함한 객체)
     * @param callback 결과값을 피호출자에게 전달하가 위한 Callback
     */
    @Deprecated
    public static void requestPurchase(Activity activity, INEItem item, INECallback callback) {
        // 콜백을 고유 번호(transactionId)로 등록하고 IAPActivity에 전달한다.
        Integer transactionId = CallbackManager.getTransactionId();
        DebugLog.d("callbackId: " + transactionId);
        // The callback is registered before IAPActivity starts, so the activity can find it by the
        // transaction id passed in the intent.
        CallbackManager.registerCallback(transactionId, callback);

        DebugLog.i("Push IAPActivity");
        Intent newIntent = new Intent(activity, IAPActivity.class);
        newIntent.putExtra(NEIAP.ITEM_KEY, item);
        newIntent.putExtra(NEIAP.CALLBACK_KEY, transactionId);
        activity.startActivity(newIntent);
    }

    /**
     * 미완료 구매내역을 조회합니다.
     * 아직 구매 처리가 완료되지 않은 구매 항목이 있는 지에 대한 조회를 수행한다.
     * @param activity 호출하는 Activity
     * @param callback 콜백
     */
    @Deprecated
	public static void queryIncompletePurchases(Activity activity, INECallback callback) {
        // The boolean result is ignored; the mMobill check below decides whether the call goes
        // ahead.
        initialize(activity.getApplicationContext(), callback);
        if (!ObjectUtils.isEmpty(NEIAP.mMobill)) {
            NEIAP.mMobill.queryIncompletePurchases(activity, callback);
        } else {
            DebugLog.d("mMobill is null");
        }
    }

    /**
     * 해당 앱에 등록된 상품 목록을 조회합니다.
     * @param activity 호출하는 Activity
     * @param callback 조회 결과를 피호출자에게 전달하는 Callback
     */
    public static void queryItems(Activity activity, INECallback callback) {
        initialize(activity.getApplicationContext(), callback);
        if (!ObjectUtils.isEmpty(NEIAP.mMobill)) {
            NEIAP.mMobill.queryItems(activity, callback);
        } else {
            DebugLog.d("mMobill is null");
        }
    }

    /**
     * TCConsole에 등록된 상품 목록을 조회합니다.
     * @param activity 호출하는 Activity
     * @param callback 조회 결과를 피호출자에게 전달하는 Callback
     */
    public static void queryTCConsoleItems(Activity activity, INECallback callback) {
        initialize(activity.getApplicationContext(), callback);
        if (!ObjectUtils.isEmpty(NEIAP.mMobill)) {
            NEIAP.mMobill.queryTCConsoleItems(activity, callback);
        } else {
            DebugLog.d("mMobill is null");
        }
    }

    /**
     * 미완료 구매 건에 대한 처리를 진행한다.
     * @param activity 구매 정보를 가져오기 위한 요청자 Activity
     * @param callback 결과값을 피호출자에게 전달하기 위한 Callback
     */
    public static void processesIncompletePurchases(Activity activity, final INECallback callback) {
        initialize(activity.getApplicationContext(), callback);
        if (!ObjectUtils.isEmpty(NEIAP.mMobill)) {
            // The API is initialized first. A failure result goes straight to the caller; on
            // success the result object must be a JsonElement holding the incomplete-purchase
            // data.
            NEIAP.mMobill.initializeForApi(activity, new INECallback() {
                @Override
                public void onCallback(INEResult ineResult, Object objects) {
                    if (!ineResult.isSuccess()) {
                        DebugLog.d("mMobill.payment: " + mMobill.payment.toString());
                        callback.onCallback(ineResult, objects);
                    } else {
                        mMobill.processesIncompletePurchases(activity, callback, (JsonElement) objects);
                    }
                }
            });
        } else {
            DebugLog.d("mMobill is null");
        }
    }

    /**
     * 앱 아이디를 등록합니다.
     * @param appId 앱 아이디
     */
    public static void registerAppId(Object appId) {
        // appId must be a boxed number, which is converted to a Long. A String throws a
        // ClassCastException, and null reaches registerAppId as null.
        InAppConfigurationManager.getInstance().registerAppId(appId instanceof Number
                ? Long.valueOf(((Number) appId).longValue()) : (Long) appId);
    }

    /**
     * 마켓 구분자를 등록합니다.
     * @param marketId 마켓 구분자
     */
    public static void registerMarketId(Object marketId) {
        // Any object is accepted and converted with String.valueOf, so null is registered as
        // "null".
        InAppConfigurationManager.getInstance().registerMarketId(String.valueOf(marketId));
    }

    /**
     * IAP 서버 타입을 설정합니다
     * @param inAppServer IAP 서버 타입
     */
    public static void registerServerPhase(InAppServer inAppServer) {
        InAppConfigurationManager.getInstance().setServer(inAppServer);
    }

    // endregion
}
