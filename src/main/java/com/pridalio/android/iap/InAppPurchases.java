package com.pridalio.android.iap;

import com.milevo.mobill.api.core.InAppConfigurationManager;

/**
 * InAppPurchases SDK 주요 기능에 용이하게 접근하기 위한 class.<br>
 *
 */
public class InAppPurchases {

    /**
     * SDK 버전
     */
    public static final String SDK_VERSION = "1.5.1";

    /**
     * 마켓별 in-App Billing을 지원하는 클래스입니다.  {@link InAppPurchase}에 대해 알아보세요.
     */
    public static final InAppPurchase InAppPurchase = new InAppPurchaseImpl();

    /**
     * 사용자에게 인증받은 AppKey Value로 식별되는 App ID 정보를 반환합니다.<br>
     *
     * @return 사용자에게 인증받은 AppKey Value로 식별되는 App ID 정보(그룹 식별자+앱 식별자), 예 : 12345678L
     */
    public static long getAppId() {
        // Read from the configuration manager singleton, not from the values registered on
        // InAppPurchase.
        return InAppConfigurationManager.getInstance().getAppId();
    }

    /**
     * 개발 서버인지, 실 서비스 서버인지에 대한 정보를 반환합니다.<br>
     *
     * @return 개발 서버인지, 실 서비스 서버인지에 대한 정보, 예 : false
     */
    public static boolean isRelease() {
        return InAppConfigurationManager.getInstance().isRelease();
    }

    /**
     * SDK 버전 정보를 반환합니다.<br>
     *
     * @return SDK 버전
     */
    public static String getSdkVersion() {
        // Returns the compile-time constant, not a value read from the configuration manager
        // singleton.
        return SDK_VERSION;
    }

}
