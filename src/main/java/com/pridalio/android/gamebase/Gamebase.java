package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.auth.data.AuthBanInfo;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TransferKeyInfo;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.PermissionsUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.launching.LaunchingOnUpdateListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;

import java.util.List;
import java.util.Map;

/**
 * {@link Gamebase Gamebase}은 외부에서 GamebaseCore 인스턴스를 조작 할 수 있는 public API (facade를 제공 할 수 있음)
 */
public final class Gamebase {
    public static void activeApp(Context context) {
        GamebaseCore.getInstance().activeApp(context);
    }

    /**
     * Gamebase SDK를 초기화 합니다.<br><br>
     * 
     * 이 메서드는 액티비티의 onCreate()메서드안에서 호출되어야 합니다.<br>
     * (애플리케이션의 가장 중요한 초기화 작업을 수행합니다.)<br>
     * <br>
     *
     * <pre>
     * Gamebase.initialize(this, new GamebaseConfiguration.Builder(APP_KEY, APP_VERSION).build(),
     *         new GamebaseDataCallback<LaunchingInfo>() {
     *             &#64;Override
     *             public void onCallback(LaunchingInfo data, GamebaseException exception) {
     *                 if (isSuccess(exception)) {
     *                     Logger.d(TAG, "Gamebase is ready. Ready Time: " + data.getKeyInfo().getReadyTime());
     *                 } else {
     *                     Logger.w(TAG, "Gamebase is not prepared. " + GamebaseErrorService.getMessage(exception));
     *                     finish();
     *                 }
     *             }
     *         });
     * </pre>
     *
     * @param activity - 호출 액티비티 : 호출측 Activity (application의 main Activity 통상적으로 Launch Activity임)
     * @param configuration - 각종 Config
     * @param callback - 초기화 후 호출될 콜백
     *
     * @see GamebaseConfiguration GamebaseConfiguration - Gamebase SDK 초기화시 설정되는 기본 설정 클래스
     */
    public static void initialize(Activity activity,
                                  GamebaseConfiguration configuration,
                                  @Nullable GamebaseDataCallback<LaunchingInfo> callback) {
        GamebaseCore.getInstance().initialize(activity, configuration, callback);
    }

    /**
     * Gamebase SDK가 초기화 되었는지 여부를 반환합니다.<br><br>
     *
     * <pre>
     * Gamebase.isInitialized();
     * </pre>
     *
     * @return 초기화 여부
     */
    public static boolean isInitialized() {
        return GamebaseCore.getInstance().isInitialized();
    }

    /**
     * 호출시 예외처리 또는 호출 결과확인.<br><br>
     *
     * <pre>
     * public void onCallback(LaunchingInfo data, GamebaseException exception) {
     *     if (Gamebase.isSuccess(exception)) {
     *     } else {
     *         Logger.d(TAG, "onCreate()");
     *     }
     * }
     * </pre>
     *
     * @param exception - 예외
     * @return 성공 여부
     */
    public static boolean isSuccess(GamebaseException exception) {
        // 예외가 없거나 코드가 0이면 성공
        return ((exception == null) || (exception.getCode() == 0));
    }

    /**
     * 디버그 모드 확인<br><br>
     *
     * <pre>
     * Gamebase.isDebugMode();
     * </pre>
     *
     * @return true - 디버그 모드, false - Release 모드
     */
    public static boolean isDebugMode() {
        return GamebaseSystemInfo.getInstance().isDebugMode();
    }

    /**
     * SDK의 Debug 모드를 세팅합니다.<br><br>
     *
     * <pre>
     * Gamebase.setDebugMode(true);
     * </pre>
     * 
     * @param isDebugMode true - 디버그 모드, false - Release 모드
     */
    public static void setDebugMode(boolean isDebugMode) {
        GamebaseSystemInfo.getInstance().setDebugMode(isDebugMode);
    }

    /**
     * SDK의 버전을 반환합니다.<br><br>
     *
     * <pre>
     * Gamebase.getSDKVersion();
     * </pre>
     * 
     * @return SDK 버전
     */
    public static String getSDKVersion() {
        return GamebaseSystemInfo.getInstance().getSDKVersion();
    }

    /**
     * Sandbox 모드 여부를 반환합니다.
     * 
     * @return true - Sandbox 모드, false - Real 모드
     */
    public static boolean isSandbox() {
        return GamebaseLaunching.getInstance().isSandbox();
    }

    /**
     * 사용자 타입에 따른 로그인(인증확인)을 수행합니다.<br><br>
     * 
     * <pre>
     * Gamebase.login(activity, providerId, new GamebaseDataCallback<AuthToken>() {
     *                @Override
     *                public void onCallback(AuthToken data, GamebaseException exception) {
     *                    Logger.i(TAG, "data : " + data + ", exception : " + exception);
     *                }
     *                });
     * </pre>
     *
     * @param activity Login시 중간 작업을 Notify 받기위한 Activity[ActivityResult()]
     * @param providerId 로그인 할 Provider
     * @param callback GamebaseDataCallback<{@link AuthToken AuthToken}>
     */
    public static void login(@NonNull Activity activity,
                             String providerId,
                             @Nullable GamebaseDataCallback<AuthToken> callback) {
        // providerId is lower-cased before it reaches GamebaseAuth, so "Google" and "google" name
        // the same provider; a null providerId throws NullPointerException here, before any
        // callback is called.
        GamebaseAuth.getInstance().login(activity, providerId.toLowerCase(), null, callback);
    }

    public static void login(@NonNull Activity activity,
                             String providerId,
                             @Nullable Map<String, Object> additionalInfo,
                             @Nullable GamebaseDataCallback<AuthToken> callback) {
        // Same lower-casing rule as the three-argument login; additionalInfo may be null and is
        // passed through unchanged.
        GamebaseAuth.getInstance().login(activity, providerId.toLowerCase(), additionalInfo, callback);
    }

    public static void login(@NonNull Activity activity,
                             @NonNull Map<String, Object> credentialInfo,
                             @Nullable GamebaseDataCallback<AuthToken> callback) {
        // Login by credential map skips provider-id lower-casing: whatever keys and values the
        // caller puts in credentialInfo are wrapped as they stand.
        AuthProviderCredential authProviderCredential = new AuthProviderCredential(credentialInfo);
        GamebaseAuth.getInstance().login(activity, authProviderCredential, callback);
    }

    /**
     * 마지막 로그인 Provider의 사용자 타입에 따른 로그인(인증확인)을 수행합니다.<br><br>
     * 
     * <pre>
     * Gamebase.loginForLastLoggedInProvider(activity, new GamebaseDataCallback<AuthToken>() {
     *                @Override
     *                public void onCallback(AuthToken data, GamebaseException exception) {
     *                    Logger.i(TAG, "data : " + data + ", exception : " + exception);
     *                }
     *                });
     * </pre>
     * 
     * @param activity Login시 중간 작업을 Notify 받기위한 Activity[ActivityResult()]
     * @param callback GamebaseDataCallback<{@link AuthToken AuthToken}>
     */
    public static void loginForLastLoggedInProvider(@NonNull Activity activity,
                                                    @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseAuth.getInstance().loginForLastLoggedIn(activity, callback);
    }

    /**
     * Notify current logged-in Provider to account.<br><br>
     * 
     * <pre>
     * Gamebase.addMapping(activity, providerId, new GamebaseDataCallback<AuthToken>() {
     *                @Override
     *                public void onCallback(AuthToken data, GamebaseException exception) {
     *                    Logger.i(TAG, "data : " + data + ", exception : " + exception);
     *                }
     *                });
     * </pre>
     * 
     * @param activity 호출 액티비티 : 호출측 Activity (application의 main Activity 통상적으로 Launch
     *            Activity임)
     * @param providerId a name of provider to add as mapping
     * @param callback GamebaseDataCallback<{@link AuthToken AuthToken}>
     */
    public static void addMapping(@NonNull Activity activity,
                                  String providerId,
                                  @Nullable GamebaseDataCallback<AuthToken> callback) {
        // The false flag and null additional info are fixed for this overload; providerId is
        // lower-cased as in login and a null providerId throws here.
        GamebaseAuth.getInstance().addMapping(activity, providerId.toLowerCase(), false, null, callback);
    }

    public static void addMapping(@NonNull Activity activity,
                                  @NonNull Map<String, Object> credentialInfo,
                                  @Nullable GamebaseDataCallback<AuthToken> callback) {
        AuthProviderCredential authProviderCredential = new AuthProviderCredential(credentialInfo);
        // Credential-based mapping passes the same false flag as the provider-ID overloads,
        // without lower-casing anything.
        GamebaseAuth.getInstance().addMapping(activity, false, authProviderCredential, callback);
    }

    public static void addMapping(@NonNull Activity activity,
                                  String providerId,
                                  @Nullable Map<String, Object> additionalInfo,
                                  @Nullable GamebaseDataCallback<AuthToken> callback) {
        // Same as the three-argument addMapping, but forwards caller-supplied additionalInfo,
        // which may be null.
        GamebaseAuth.getInstance().addMapping(activity, providerId.toLowerCase(), false, additionalInfo, callback);
    }

    /**
     * Remove a Provider from the mapping list of the account.<br><br>
     * 
     * <pre>
     * Gamebase.removeMapping(activity, providerId, new GamebaseCallback() {
     *             @Override
     *             public void onCallback(GamebaseException exception) {
     *                 Logger.i(TAG, "login exception : " + exception);
     *             }
     *         });
     * </pre>
     * 
     * @param activity 호출 액티비티 : 호출측 Activity (application의 main Activity 통상적으로 Launch
     *            Activity임)
     * @param providerId a name of provider to remove in mapping list
     * @param callback {@link GamebaseCallback GamebaseCallback}
     */
    public static void removeMapping(@NonNull Activity activity,
                                     String providerId,
                                     @Nullable GamebaseCallback callback) {
        // Provider ID is lower-cased to match the form used when the mapping was added; null
        // throws here.
        GamebaseAuth.getInstance().removeMapping(activity, providerId.toLowerCase(), callback);
    }

    /**
     * 등록 인증공급자를 로그아웃합니다.
     * 
     * @param callback {@link GamebaseCallback GamebaseCallback}
     */
    public static void logout(@NonNull Activity activity,
                              @Nullable GamebaseCallback callback) {
        GamebaseAuth.getInstance().logout(activity, callback);
    }

    /**
     * 등록 인증공급자를 탈퇴 합니다. (계정 정보가 삭제 됩니다.)
     * 
     * @param callback {@link GamebaseCallback GamebaseCallback}
     */
    public static void withdraw(@NonNull Activity activity,
                                @Nullable GamebaseCallback callback) {
        GamebaseAuth.getInstance().withdraw(activity, callback);
    }

    /**
     * 로그인 또는 인증프로세스가 마지막으로 성공한 토큰의 캐쉬된 User ID를 반환합니다.
     */
    public static String getUserID() {
        return GamebaseAuth.getInstance().getUserId();
    }

    /**
     * 로그인 또는 인증프로세스가 마지막으로 성공한 토큰의 캐쉬된 Access Token을 반환합니다.
     */
    public static String getAccessToken() {
        return GamebaseAuth.getInstance().getAccessToken();
    }

    /**
     * 마지막 로그인 PROVIDER 을 반환합니다.
     * 
     * @return String
     */
    public static String getLastLoggedInProvider() {
        return GamebaseAuth.getInstance().getLastLoggedInProvider();
    }

    /**
     * 계정에 매핑된 인증 공급자 목록을 반환합니다.
     */
    public static List<String> getAuthMappingList() {
        return GamebaseAuth.getInstance().getMappingList();
    }

    public static String getAuthProviderUserID(@NonNull String providerID) {
        // The @NonNull hint is not enforced by the language, so a null provider ID yields null
        // here instead of failing in toLowerCase().
        if (null == providerID)
            return null;
        // Lower-casing keeps lookups consistent with the lower-cased IDs used by login and
        // addMapping.
        return GamebaseAuth.getInstance().getAuthProviderUserId(providerID.toLowerCase());
    }

    public static String getAuthProviderAccessToken(@NonNull String providerID) {
        // Same null guard as getAuthProviderUserID: null in, null out, without touching
        // GamebaseAuth.
        if (null == providerID)
            return null;
        return GamebaseAuth.getInstance().getAuthProviderAccessToken(providerID.toLowerCase());
    }

    public static AuthProviderProfile getAuthProviderProfile(@NonNull String providerID) {
        // Same null guard as getAuthProviderUserID; null in, null out.
        if (null == providerID)
            return null;
        return GamebaseAuth.getInstance().getAuthProviderProfile(providerID.toLowerCase());
    }

    /**
     * 로그인 계정의 Banned Status를 반환합니다.
     */
    @Deprecated
    public static AuthBanInfo getAuthBanInfo() {
        // Any failure while converting, including a JSON round-trip error, is swallowed and
        // reported as null, so callers cannot tell "not banned" from "conversion failed".
        try {
            // Fully qualified name is used although BanInfo is also imported; both refer to the
            // same type.
            com.pridalio.android.gamebase.auth.data.BanInfo banInfo = GamebaseAuth.getInstance().getBanInfo();
            if (banInfo == null) {
                return null;
            }
            // AuthBanInfo is built by serialising BanInfo to JSON and parsing it back, so only
            // fields whose JSON names match in both classes carry over.
            return ValueObject.fromJson(banInfo.toJsonString(), AuthBanInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 로그인 계정의 Banned Status를 반환합니다.
     */
    public static BanInfo getBanInfo() {
        return GamebaseAuth.getInstance().getBanInfo();
    }

    /**
     * 계정 이관키를 생성합니다.
     *
     * @param orgUserNo
     * @param callback GamebaseDataCallback<{@link TransferKeyInfo TransferKeyInfo}>
     */
    public static void issueTransferKey(long orgUserNo, GamebaseDataCallback<TransferKeyInfo> callback) {
        GamebaseAuth.getInstance().issueTransferKey(orgUserNo, callback);
    }

    /**
     * 계정 이관키를 사용하여 계정을 이관합니다.
     *
     * @param transferKey
     * @param callback GamebaseDataCallback<{@link AuthToken AuthToken}>
     */
    public static void requestTransfer(String transferKey, GamebaseDataCallback<AuthToken> callback) {
        GamebaseAuth.getInstance().requestTransfer(transferKey, callback);
    }

    /**
     * Device의 Language를 반환합니다.
     * 
     * @deprecated -
     *             '{@link Gamebase#getDeviceLanguageCode()}'을 사용해주세요.
     */
    @Deprecated
    public static String getLanguageCode() {
        // Kept for compatibility; returns exactly the same value as getDeviceLanguageCode.
        return GamebaseSystemInfo.getInstance().getDeviceLanguageCode();
    }

    /**
     * Device의 Language를 반환합니다.
     */
    public static String getDeviceLanguageCode() {
        return GamebaseSystemInfo.getInstance().getDeviceLanguageCode();
    }

    /**
     * Gamebase에서 노출하는 로컬 라이즈된 화면의 Language Code를 반환합니다.
     */
    public static String getDisplayLanguageCode() {
        return GamebaseSystemInfo.getInstance().getDisplayLanguageCode();
    }

    /**
     * Gamebase에서 노출하는 로컬 라이즈된 화면의 언어를 설정합니다.
     * 
     */
    public static void setDisplayLanguageCode(String languageCode) {
        // Sets the language on DisplayLanguage, not on the GamebaseConfiguration given to
        // initialize, so it applies from this call onward.
        DisplayLanguage.getInstance().setDisplayLanguageCode(languageCode);
    }

    /**
     * Device의 Carrier를 반환합니다.
     */
    public static String getCarrierCode() {
        return GamebaseSystemInfo.getInstance().getCarrierCode();
    }

    /**
     * Device 통신사 Carrier의 Name을 반환합니다.
     */
    public static String getCarrierName() {
        return GamebaseSystemInfo.getInstance().getCarrierName();
    }

    /**
     * Device의 ISO-Country-Code를 반환합니다.
     */
    public static String getCountryCode() {
        return GamebaseSystemInfo.getInstance().getCountryCode();
    }

    /**
     * Device의 SIM Card정보를 이용한 ISO-Country-Code를 반환합니다.
     */
    public static String getCountryCodeOfUSIM() {
        return GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM();
    }

    /**
     * Device의 LOCALE 정보를 이용한 ISO-Country-Code를 반환합니다.
     */
    public static String getCountryCodeOfDevice() {
        return GamebaseSystemInfo.getInstance().getCountryCodeOfDevice();
    }

    /**
     * Activity의 onActivityResult() 이벤트를 받기 위한 호출 함수<br><br>
     * 
     * Optional...
     * 
     * <pre>
     * protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     *     Gamebase.onActivityResult(requestCode, resultCode, data);
     * }
     * </pre>
     * 
     * @param requestCode - RequestCode
     * @param resultCode - ResultCode
     * @param data - Data
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each module receives every activity result and is expected to ignore request codes it
        // did not issue; the order here is the order in which they see the result.
        GamebaseAuth.getInstance().onActivityResult(requestCode, resultCode, data);
        GamebaseLaunching.getInstance().onActivityResult(requestCode, resultCode, data);
        GamebaseWebView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ServerPushEvent 리스너를 등록합니다.<br><br>
     * 
     * <pre>
     * Gamebase.addServerPushEvent(serverPushEvent);
     * </pre>
     * 
     * @see #removeServerPushEvent(ServerPushEvent)
     * @see #removeAllServerPushEvent()
     * 
     * @param serverPushEvent - ServerPushEvent
     */
    public static void addServerPushEvent(ServerPushEvent serverPushEvent) {
        GamebaseServerPushEventManager.getInstance().addServerPushEvent(serverPushEvent);
    }

    /**
     * 등록된 ServerPushEvent 리스너를 삭제합니다.<br><br>
     * 
     * 
     * <pre>
     * Gamebase.removeServerPushEvent(serverPushEvent);
     * </pre>
     * 
     * @see GamebaseServerPushEventManager#removeServerPushEvent(ServerPushEvent)
     * 
     * @param serverPushEvent - ServerPushEvent
     */
    public static void removeServerPushEvent(ServerPushEvent serverPushEvent) {
        GamebaseServerPushEventManager.getInstance().removeServerPushEvent(serverPushEvent);
    }

    /**
     * 모든 ServerPushEvent 클래스의 사용자 등록들을 삭제하는 함수. 이벤트 핸들러가 필요하지 않을때 사용됨.<br><br>
     * 
     * 
     * <pre>
     * Gamebase.removeAllServerPushEvent();
     * </pre>
     * 
     * @see GamebaseServerPushEventManager#removeAllServerPushEvent()
     */
    public static void removeAllServerPushEvent() {
        GamebaseServerPushEventManager.getInstance().removeAllServerPushEvent();
    }

    /**
     * Observe Gamebase SDK<br><br>
     * 
     * 
     * <pre>
     * Gamebase.addObserver(observer);
     * </pre>
     * 
     * @see GamebaseObserverManager#addObserver(Observer)
     * 
     * @param observer - Observer
     */
    public static void addObserver(Observer observer) {
        GamebaseObserverManager.getInstance().addObserver(observer);
    }

    /**
     * Remove Observer of Gamebase SDK<br><br>
     * 
     * 
     * <pre>
     * Gamebase.removeObserver(observer);
     * </pre>
     * 
     * @see GamebaseObserverManager#removeObserver(Observer)
     * 
     * @param observer - Observer
     */
    public static void removeObserver(Observer observer) {
        GamebaseObserverManager.getInstance().removeObserver(observer);
    }

    /**
     * Remove all Observer of Gamebase SDK<br><br>
     * 
     * 
     * <pre>
     * Gamebase.removeAllObserver();
     * </pre>
     * 
     * @see GamebaseObserverManager#removeAllObserver()
     */
    public static void removeAllObserver() {
        GamebaseObserverManager.getInstance().removeAllObserver();
    }

    public static final class Util {
        /**
         * Thin wrapper; duration is handed to SimpleToast unchanged.
         */
        public static void showToast(@NonNull Context context, @NonNull String message, int duration) {
            SimpleToast.showToast(context, message, duration);
        }

        public static void showAlert(@NonNull Context context, @NonNull String title, @NonNull String message) {
            // A null listener and false are fixed here; use the four-argument overload to react to
            // the button.
            SimpleAlertDialog.show(context, title, message, null, false);
        }

        public static void showAlert(@NonNull Context context, @NonNull String title, @NonNull String message,
                                     @Nullable DialogInterface.OnClickListener listener) {
            SimpleAlertDialog.show(context, title, message, listener, false);
        }

        /**
         * Permission handling is delegated entirely to PermissionsUtil; a null callback means the
         * caller gets no result.
         */
        public static void requestPermissions(@NonNull Context context, @NonNull List<String> permissions,
                                              @Nullable PermissionsUtil.RequestPermissionCallback callback) {
            PermissionsUtil.requestPermissions(context, permissions, callback);
        }

        public static boolean checkPermissions(@NonNull Context context, @NonNull List<String> permissions) {
            return PermissionsUtil.checkPermissions(context, permissions);
        }
    }

    public static final class Launching {

        /**
         * Returns whatever LaunchingInfo GamebaseLaunching currently holds, which depends on
         * initialize having completed.
         */
        public static LaunchingInfo getLaunchingInformations() {
            return GamebaseLaunching.getInstance().getLaunchingInfo();
        }

        /**
         * 런칭의 상태 코드를 반환합니다.
         * 
         * @return LaunchingStatusCode
         */
        public static int getLaunchingStatus() {
            return GamebaseLaunching.getInstance().getLaunchingStatusCode();
        }

        /**
         * Listen the 'Update' of launching status.
         * 
         * @param listener {@link LaunchingOnUpdateListener LaunchingOnUpdateListener}
         */
        @Deprecated
        public static boolean addOnUpdateStatusListener(LaunchingOnUpdateListener listener) {
            // Returns the registration result from GamebaseLaunching, so false can signal the
            // listener was not added.
            return GamebaseLaunching.getInstance().registerOnUpdateStatusListener(listener);
        }

        /**
         * Remove listener<br><br>
         * 
         * 
         * <pre>
         * Gamebase.Launching.removeOnUpdateStatusListener(listener);
         * </pre>
         */
        @Deprecated
        public static boolean removeOnUpdateStatusListener(LaunchingOnUpdateListener listener) {
            return GamebaseLaunching.getInstance().unregisterOnUpdateStatusListener(listener);
        }
    }

    public static final class Network {
        public static boolean isConnected() {
            return GamebaseNetworkManager.getInstance().isConnected();
        }

        /**
         * Returns connectivity type<br><br>
         * 
         * <pre>
         * Gamebase.Network.getType();
         * </pre>
         * 
         * @return network type
         */
        public static int getType() {
            return GamebaseNetworkManager.getInstance().getType();
        }

        public static String getTypeName() {
            return GamebaseNetworkManager.getInstance().getTypeName();
        }

        /**
         * register listener object to be notified on network status changes
         *
         * @see NetworkManager.OnChangedStatusListener NetworkManager.OnChangedStatusListener
         * @param listener a OnChangedStatusListener object
         * @return true if the given listener is added, false for otherwise.
         */
        @Deprecated
        public static boolean addOnChangedStatusListener(NetworkManager.OnChangedStatusListener listener) {
            // The boolean reports whether the listener was actually registered, for example false
            // for a duplicate.
            return GamebaseNetworkManager.getInstance().registerOnChangedStatusListener(listener);
        }

        /**
         * remove listener object not to be notified on network status changes anymore.
         *
         * @param listener OnChangedStatusListener object to remove
         * @return true if the listener is removed, false for otherwise.
         */
        @Deprecated
        public static boolean removeOnChangedStatusListener(NetworkManager.OnChangedStatusListener listener) {
            return GamebaseNetworkManager.getInstance().unregisterOnChangedStatusListener(listener);
        }
    }

    public static final class WebView {
        /**
         * 주어진 주소로 웹브라우저를 띄웁니다.
         *
         * @param uri 표시할 웹 주소
         */
        public static void openWebBrowser(@NonNull Activity activity, @NonNull String uri) {
            GamebaseWebView.openWebBrowser(activity, uri);
        }

        /**
         * 주어진 주소로 웹브라우저를 띄웁니다.
         *
         * @param uri 표시할 웹 주소
         * @see #openWebBrowser(Activity, String)
         */
        @Deprecated
        public static void showWebBrowser(@NonNull Activity activity, @NonNull String uri) {
            // Identical to openWebBrowser; kept only for older callers.
            GamebaseWebView.openWebBrowser(activity, uri);
        }

        /**
         * 주어진 주소로 웹뷰를 띄웁니다.
         *
         * @param uri 표시할 웹 주소
         */
        public static void showWebView(@NonNull Activity activity, @NonNull String uri) {
            // All optional arguments are passed as null, including the configuration despite its
            // @NonNull marking on the full overload.
            showWebView(activity, uri, null, null, null, null);
        }

        /**
         * 주어진 주소와 설정으로 웹뷰를 띄웁니다.
         *
         * @param uri 표시할 웹 주소
         * @param configuration 띄워질 웹뷰의 설정을 담은 인스턴스
         */
        public static void showWebView(@NonNull Activity activity, @NonNull String uri,
                                       @NonNull GamebaseWebViewConfiguration configuration) {
            // Callback, shared-domain list and postMessage callback are left null, so no result or
            // message is delivered to the caller.
            showWebView(activity, uri, configuration, null, null, null);
        }

        /**
         * 주어진 주소와 설정 및 콜백으로 웹뷰를 띄웁니다.
         *
         * <pre>
         *     Gamebase.WebView.showWebView(this, "https://www.game.example/info", configuration,
         *                                  callback, sharedDomainList, dataCallback);
         * </pre>
         *
         * @param uri 표시할 웹 주소
         * @param configuration 띄워질 웹뷰의 설정을 담은 인스턴스
         * @param callback 웹뷰 콜백
         * @param sharedDomainList 이 리스트에 포함된 도메인을 가지고 있는 URI 는 여기서 처리하고 내부에서 가로채지 않습니다.
         * @param dataCallback postMessage 를 받을 콜백
         */
        public static void showWebView(@NonNull Activity activity, @NonNull String uri,
                                       @NonNull GamebaseWebViewConfiguration configuration, GamebaseCallback callback,
                                       List<String> sharedDomainList, GamebaseDataCallback<String> dataCallback) {
            // URIs whose domain is in sharedDomainList are left to the caller instead of being
            // intercepted inside the web view.
            GamebaseWebView.showWebView(activity, uri, configuration, callback, sharedDomainList, dataCallback);
        }

        /**
         * 웹뷰를 닫습니다.
         */
        public static void closeWebView(@NonNull Activity activity) {
            GamebaseWebView.closeWebView(activity);
        }
    }

    public static final class Push {
        /**
         * 푸시설정 (Alarm, Silent 등) 을 선택 및 등록합니다
         *
         * @param activity 호출 액티비티 : 호출측 Activity (application의 main Activity 통상적으로 Launch
         *            Activity임)
         * @param pushConfiguration The non-null {@link PushConfiguration PushConfiguration}
         * @param listener a listener for Push registration
         */
        public static void registerPush(@NonNull Activity activity,
                                        @NonNull PushConfiguration pushConfiguration,
                                        @NonNull GamebaseCallback listener) {
            GamebasePush.getInstance().registerPush(activity, pushConfiguration, listener);
        }

        /**
         * 적용된 푸시 설정의 정보를 받습니다.
         *
         * @param activity 호출 액티비티 : 호출측 Activity (application의 main Activity 통상적으로 Launch
         *            Activity임)
         * @param listener {@link GamebaseDataCallback GamebaseDataCallback} 인터페이스를 통해 {@link PushConfiguration PushConfiguration} 객체를 전달
         */
        public static void queryPush(@NonNull Activity activity,
                                     @NonNull GamebaseDataCallback<PushConfiguration> listener) {
            GamebasePush.getInstance().queryPush(activity, listener);
        }

    }

    public static final class Purchase {

        /**
         * StoreCode를 반환합니다.<br><br>
         * 
         * <pre>
         * Gamebase.Purchase.getStoreCode();
         * </pre>
         */
        public static String getStoreCode() {
            return GamebaseSystemInfo.getInstance().getStoreCode();
        }

        /**
         * StoreCode를 설정합니다.<br><br>
         * 
         * <pre>
         * Gamebase.Purchase.setStoreCode("GG");
         * </pre>
         * 
         * @param storeCode StoreCode
         */
        public static void setStoreCode(String storeCode) {
            // Unlike Builder.setStoreCode, this passes the value on without checking it against
            // PurchaseProvider.StoreCode here.
            GamebaseSystemInfo.getInstance().setStoreCode(storeCode);
        }

        /**
         * 게임내에서 판매 할 상품(인앱상품)을 콘솔에서 구매계약을 요청합니다.
         *
         * @param activity 호출 액티비티 : 호출측 Activity (application의 main Activity 통상적으로 Launch
         *            Activity임)
         * @param purchasableItemId 인앱상품을 구매 요청하고자 하는 고유ID
         * @param listener {@link GamebaseDataCallback GamebaseDataCallback} 인터페이스를 통해 {@link PurchasableReceipt PurchasableReceipt} 객체를 전달
         */
        public static void requestPurchase(@NonNull Activity activity,
                                           long purchasableItemId,
                                           @NonNull GamebaseDataCallback<PurchasableReceipt> listener) {
            GamebasePurchase.getInstance().requestPurchase(activity, purchasableItemId, listener);
        }

        /**
         * 아직 소비하지 않은 (Not Consumed) 아이템 내역을 요청합니다.
         *
         * @param activity 호출 액티비티 : 호출측 Activity (application의 main Activity 통상적으로 Launch
         *            Activity임)
         * @param listener {@link GamebaseDataCallback GamebaseDataCallback} 인터페이스를 통해 {@link PurchasableReceipt PurchasableReceipt} 객체로 구성된 {@link List List} 객체를 전달
         */
        public static void requestItemListOfNotConsumed(@NonNull Activity activity,
                                                        @NonNull GamebaseDataCallback<List<PurchasableReceipt>> listener) {
            GamebasePurchase.getInstance().requestItemListOfNotConsumed(activity, listener);
        }

        /**
         * 결제ID가 없는 거래에 대한 결제ID 발급을 다시 수행합니다.
         *
         * @param activity 호출 액티비티 : 호출측 Activity (application의 main Activity 통상적으로 Launch
         *            Activity임)
         * @param listener {@link GamebaseDataCallback GamebaseDataCallback} 인터페이스를 통해 {@link PurchasableRetryTransactionResult PurchasableRetryTransactionResult} 객체를 전달
         */
        public static void requestRetryTransaction(@NonNull Activity activity,
                                                   @NonNull GamebaseDataCallback<PurchasableRetryTransactionResult> listener) {
            GamebasePurchase.getInstance().requestRetryTransaction(activity, listener);
        }

        /**
         * (현재 시간) 구매 가능한 아이템 리스트를 요청합니다.
         *
         * <pre>
         * requestItemListPurchasable(activity, new GamebaseDataCallback\<List\<PurchasableItem\>\>() {
         *      &#64;Override
         *      public void onCallback(List\<PurchasableItem\> data, GamebaseException exception) {
         *          if (isSuccess(exception)) {
         *          } else {
         *          }
         *      }
         * }
         * </pre>
         *
         * @param activity 호출 액티비티 : 호출측 Activity (application의 main Activity 통상적으로 Launch
         *            Activity임)
         * @param listener {@link GamebaseDataCallback GamebaseDataCallback} 인터페이스를 통해 {@link PurchasableItem PurchasableItem} 객체로 구성된 {@link List List} 객체를 전달
         */
        public static void requestItemListPurchasable(@NonNull Activity activity,
                                                      @NonNull GamebaseDataCallback<List<PurchasableItem>> listener) {
            GamebasePurchase.getInstance().requestItemListPurchasable(activity, listener);
        }

        /**
         * IAP 콘솔에 등록된 아이템 리스트를 요청합니다.
         *
         * @param activity 호출 액티비티 : 호출측 Activity (application의 main Activity 통상적으로 Launch
         *            Activity임)
         * @param listener {@link GamebaseDataCallback GamebaseDataCallback} 인터페이스를 통해 {@link PurchasableItem PurchasableItem} 객체로 구성된 {@link List List} 객체를 전달
         */
        public static void requestItemListAtIAPConsole(@NonNull Activity activity,
                                                       @NonNull GamebaseDataCallback<List<PurchasableItem>> listener) {
            GamebasePurchase.getInstance().requestItemListAtIAPConsole(activity, listener);
        }

    }
}
