package com.pridalio.android.gamebase.launching.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;

import com.pridalio.android.gamebase.base.ValueObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 출시 상태에 관련된 정보를 가지고 있는 객체.
 */
public class LaunchingInfo extends ValueObject {

    /**
     * These strings are the only values getAppKey matches, compared case-insensitively, and each
     * names one field of TcProduct.
     */
    public static final String TCPRODUCT_TYPE_GAMEBASE = "gamebase";
    public static final String TCPRODUCT_TYPE_TCLAUNCHING = "tcLaunching";
    public static final String TCPRODUCT_TYPE_IAP = "iap";
    public static final String TCPRODUCT_TYPE_PUSH = "push";

    public static final String APP_TYPE_CODE_REAL = "REAL";
    public static final String APP_TYPE_CODE_SANDBOX = "SANDBOX";

    /**
     * 출시 상태로 제한적으로 사용되는 상품을 위한 타입 정의
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({TCPRODUCT_TYPE_GAMEBASE, TCPRODUCT_TYPE_TCLAUNCHING, TCPRODUCT_TYPE_IAP, TCPRODUCT_TYPE_PUSH})
    public @interface TcProductType {
    }

    /**
     * Mirrors the nested "launching" object of the server response; the non-null members start as
     * empty instances so getters can chain through them before or without a response.
     */
    private static final class Launching {
        @NonNull
        LaunchingStatus status = new LaunchingStatus();
        @NonNull
        App app = new App();
        @NonNull
        LaunchingMaintenanceInfo maintenance = new LaunchingMaintenanceInfo();
        @Nullable
        LaunchingNoticeInfo notice;

        private static final class App {
            String typeCode;

            @NonNull
            AccessInfo accessInfo = new AccessInfo();
            @NonNull
            RelatedUrls relatedUrls = new RelatedUrls();
            @NonNull
            Install install = new Install();
            /**
             * Starts empty rather than null, so getIdpInfo(String) returns null for a missing key
             * instead of throwing.
             */
            @NonNull
            Map<String, Object> idP = new HashMap<>();

            private static final class AccessInfo {
                public String serverAddress;
                public String csInfo;
            }

            private static final class RelatedUrls {
                public String csUrl;
                public String termsUrl;
                public String personalInfoCollectionUrl;
                public String punishRuleUrl;
            }

            private static final class Install {
                public String url;
            }
        }
    }

    /**
     * Each product entry may be absent, leaving its field null; getAppKey checks for that before
     * reading appKey.
     */
    private static final class TcProduct {
        TcProductAppKeyInfo gamebase;
        TcProductAppKeyInfo tcLaunching;
        TcProductAppKeyInfo iap;
        TcProductAppKeyInfo push;

        private static final class TcProductAppKeyInfo {
            String appKey;
        }
    }

    private static final class TcIapInfo {
        String storeCode;
        String id;
        String name;
    }

    @NonNull
    Launching launching = new Launching();

    @NonNull
    TcProduct tcProduct = new TcProduct();

    /**
     * Stays null when no list was given; getIapId treats that the same as no match.
     */
    @Nullable
    List<TcIapInfo> tcIap;

    /**
     * LaunchingStatus 의 상태 정보를 가져온다
     *
     * @return LaunchingStatus 정보
     */
    @NonNull
    public LaunchingStatus getStatus() {
        return launching.status;
    }

    /**
     * LaunchingStatus 의 상태 정보를 저장한다.
     *
     * @param status LaunchingStatus 정보
     */
    @Deprecated
    public void setStatus(@NonNull LaunchingStatus status) {
        launching.status = status;
    }

    /**
     * 앱 타입 코드(REAL, SANDBOX)를 가져온다
     *
     * @return 앱 타입 코드(REAL, SANDBOX)
     */
    public String getAppTypeCode() {
        return launching.app.typeCode;
    }

    /**
     * 연동된 서비스에 대한 MAP 정보를 가져온다
     *
     * @return 연동된 서비스 MAP
     */
    public Map<String, Object> getIdpInfo() {
        return launching.app.idP;
    }

    /**
     * 지정한 키에 대한 연동된 서비스 정보를 가져온다
     *
     * @param key 연동된 서비스 정보를 가져오기 위한 키
     * @return 연동된 서비스 정보
     */
    public Object getIdpInfo(String key) {
        return launching.app.idP.get(key);
    }

    /**
     * 공지사항 팝업에 대한 정보를 가져온다
     *
     * @return 공지사항 팝업에 대한 정보
     */
    public LaunchingNoticeInfo getNoticeInfo() {
        // May be null; check hasNoticeInfo first.
        return launching.notice;
    }

    /**
     * 공지사항에 대한 정보 존재 여부를 확인한다
     *
     * @return 공지사항 정보가 있어야 true, 없으면 false
     */
    public boolean hasNoticeInfo() {
        return launching.notice != null;
    }

    /**
     * 앱 상품 키를 가져온다
     *
     * @param productType 앱 상품 키 타입 (gamebase, tcLaunching, push, iap)
     * @return 앱 상품 키
     */
    public String getAppKey(@TcProductType @NonNull String productType) {
        // An unknown product type and a known product with no entry both fall through to the empty
        // string, so callers cannot tell them apart.
        if (productType.equalsIgnoreCase("gamebase")) {
            if (tcProduct.gamebase != null) {
                return tcProduct.gamebase.appKey;
            }
        } else if (productType.equalsIgnoreCase("tcLaunching")) {
            if (tcProduct.tcLaunching != null) {
                return tcProduct.tcLaunching.appKey;
            }
        } else if (productType.equalsIgnoreCase("iap")) {
            if (tcProduct.iap != null) {
                return tcProduct.iap.appKey;
            }
        } else if (productType.equalsIgnoreCase("push")) {
            if (tcProduct.push != null) {
                return tcProduct.push.appKey;
            }
        }
        return "";
    }

    /**
     * 상품 ID 를 가져온다
     *
     * @param storeCode 스토어 코드
     * @return 해당 스토어 코드에 매칭되는 상품 ID
     */
    public String getIapId(@NonNull String storeCode) {
        // Returns the id of the first entry whose store code matches case-insensitively; later
        // duplicates are never reached.
        if (tcIap != null) {
            for (TcIapInfo tcIapInfo : tcIap) {
                if (tcIapInfo.storeCode.equalsIgnoreCase(storeCode)) {
                    return tcIapInfo.id;
                }
            }
        }
        return "";
    }

    /**
     * 해당 마켓의 URL 을 가져온다.
     *
     * @return 마켓의 URL
     */
    public String getMarketUrl() {
        return launching.app.install.url;
    }

    /**
     * 점검 정보를 가져온다
     *
     * @return 점검 정보
     */
    public LaunchingMaintenanceInfo getMaintenanceInfo() {
        return launching.maintenance;
    }

    /**
     * CS 정보를 가져온다
     *
     * @return CS 정보
     */
    public String getCsInfo() {
        return launching.app.accessInfo.csInfo;
    }

    /**
     * CS URL을 가져온다
     *
     * @return CS URL
     */
    public String getCsUrl() {
        return launching.app.relatedUrls.csUrl;
    }
}
