/*
 * Turns the status code of a LaunchingInfo into the matching dialog, a toast, or no UI at all, and
 * calls the caller's OnCloseListener when a path finishes. show switches on the code and hands off
 * to one of the public show...Popup methods, which build dialogs through SimpleAlertDialog either
 * directly or through the private showPopup helper. The market and maintenance paths leave the app
 * through startActivityForResult on MarketOpener or MaintenancePage. Those helpers hold the
 * pending request code and listener, so the hosting Activity must forward its onActivityResult to
 * this same instance, or those listeners never fire. The caller's listener is null-checked on
 * every path before it is called.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

/**
 * 출시 상태에 따른 팝업 표시를 담당.
 */
public final class LaunchingStatusPopup {

    /**
     * 출시 상태 팝업창을 닫을 때 호출될 리스너 콜백이다.
     */
    public interface OnCloseListener {
        /**
         * 팝업이 닫힌 후 호출된다.
         */
        void onClose();
    }

    public static final String TAG = LaunchingStatusPopup.class.getSimpleName();

    // 마켓 화면과 점검 상세 화면을 띄울 때 사용하는 요청 코드
    private static final int MARKET_REQUEST_CODE = 38291;
    private static final int MAINTENANCE_REQUEST_CODE = 38292;

    /**
     * Each helper keeps one pending request code and listener between starting an activity and
     * getting its result, so this instance has to outlive that round trip. The two different
     * request codes let each helper tell its own result from the other's.
     */
    private final MarketOpener mMarketOpener = new MarketOpener();
    private final MaintenancePage mMaintenancePage = new MaintenancePage();

    /**
     * {@link LaunchingStatusPopup} 인스턴스를 생성한다.
     */
    public LaunchingStatusPopup() {
    }

    /**
     * {@link LaunchingInfo}의 상태값에 따라 팝업창을 띄운다.
     *
     * @param launchingActivity          팝업창 띄울 액티비티
     * @param launchingInfo                서버에서 가져온 출시 정보
     * @param checkSystemFinishedListener 팝업창이 닫힌 후 호출될 리스너 콜백
     */
    public void show(@NonNull Activity launchingActivity,
                     @NonNull LaunchingInfo launchingInfo,
                     @Nullable final OnCloseListener checkSystemFinishedListener) {
        final LaunchingStatus launchingStatus = launchingInfo.getStatus();

        // A code with no case goes to the default error popup. That includes codes in 200–299 such
        // as 203, which LaunchingStatus.isPlayable would accept.
        switch (launchingStatus.getCode()) {
            // The service is playable and there is nothing to show, so the listener is called at
            // once, inside show.
            case LaunchingStatus.IN_SERVICE:
                if (checkSystemFinishedListener != null) {
                    checkSystemFinishedListener.onClose();
                }
                break;
            case LaunchingStatus.IN_SERVICE_BY_QA_WHITE_LIST:
                // A toast does not wait for the user, so the listener is called right after it
                // appears.
                SimpleToast.showToast(launchingActivity, launchingStatus.getMessage(), 1);
                if (checkSystemFinishedListener != null) {
                    checkSystemFinishedListener.onClose();
                }
                break;
            // The install URL from LaunchingInfo is passed along, and the user can still go on
            // without updating through the later button.
            case LaunchingStatus.RECOMMEND_UPDATE:
                showUpdateRecommendedPopup(launchingActivity, launchingStatus.getMessage(),
                        launchingInfo.getMarketUrl(), checkSystemFinishedListener);
                break;
            case LaunchingStatus.REQUIRE_UPDATE:
                // This reuses the market URL, but the popup has no button to go on without
                // updating.
                showUpdateRequiredPopup(launchingActivity, launchingStatus.getMessage(),
                        launchingInfo.getMarketUrl(), checkSystemFinishedListener);
                break;
            case LaunchingStatus.BLOCKED_USER:
                // A close-only dialog; closing it goes straight to the caller's listener.
                showBlockedUserPopup(launchingActivity, launchingStatus.getMessage(), checkSystemFinishedListener);
                break;
            case LaunchingStatus.TERMINATED_SERVICE:
                showServiceClosedPopup(launchingActivity, launchingStatus.getMessage(), checkSystemFinishedListener);
                break;
            // Both maintenance codes share one popup, the same pair that
            // LaunchingStatus.isInspectingService accepts.
            case LaunchingStatus.INSPECTING_ALL_SERVICES:
            case LaunchingStatus.INSPECTING_SERVICE:
                showServiceCheckPopup(launchingActivity, launchingStatus.getMessage(),
                        launchingInfo.getMaintenanceInfo(), checkSystemFinishedListener);
                break;
            case LaunchingStatus.INTERNAL_SERVER_ERROR:
                // Shows the server's message under a generic error title; the wrapper forwards the
                // close to the caller's listener after a null check.
                showPopup(launchingActivity,
                        DisplayLanguage.getLanguageSet().common_error_label,
                        launchingStatus.getMessage(),
                        DisplayLanguage.getLanguageSet().common_ok_button,
                        new OnCloseListener() {
                            @Override
                            public void onClose() {
                                if (checkSystemFinishedListener != null) {
                                    checkSystemFinishedListener.onClose();
                                }
                            }
                        });
                break;
            default:
                // For example, code 418 gives the text "Unknown status code (418)".
                String message = "Unknown status code (" + launchingStatus.getCode() + ")";
                showPopup(launchingActivity,
                        DisplayLanguage.getLanguageSet().common_error_label,
                        message,
                        DisplayLanguage.getLanguageSet().common_ok_button,
                        new OnCloseListener() {
                            @Override
                            public void onClose() {
                                if (checkSystemFinishedListener != null) {
                                    checkSystemFinishedListener.onClose();
                                }
                            }
                        });
                break;
        }
    }

    /**
     * 마켓 업데이트 유도 문구가 포함된 팝업창을 표시한다.
     * <p>
     * '지금 업데이트' 버튼 : 마켓으로 이동함.
     * '나중에 하기' 버튼 : 팝업창을 닫음.
     *
     * @param launchingActivity          팝업창 띄울 액티비티
     * @param message                       팝업 메시지
     * @param marketUrl                     마켓 URL
     * @param checkSystemFinishedListener 팝업창이 닫힌 후 호출될 리스너 콜백
     */
    public void showUpdateRecommendedPopup(@NonNull final Activity launchingActivity,
                                           @NonNull final String message,
                                           @NonNull final String marketUrl,
                                           @Nullable final OnCloseListener checkSystemFinishedListener) {
        Logger.d(TAG, "showUpdateRecommendedPopup(" + message + ")");

        // Coming back from the market never calls the caller's listener. The same dialog is built
        // again with the same arguments, so this flow ends only through the later button.
        MarketOpener.OnCloseListener marketViewCloseListener = new MarketOpener.OnCloseListener() {
            @Override
            public void onClose() {
                // 마켓에서 돌아오면 업데이트 권장 팝업을 다시 표시한다.
                Handler handler = new Handler();
                // The no-argument Handler is bound to the looper of the thread running onClose,
                // which is the thread that forwarded onActivityResult. Posting delays the new
                // dialog until that call has returned, instead of opening it inside the call.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateRecommendedPopup(launchingActivity, message, marketUrl, checkSystemFinishedListener);
                    }
                });
            }
        };

        SimpleAlertDialog.show(launchingActivity,
                DisplayLanguage.getLanguageSet().launching_update_recommended_title,
                message,
                DisplayLanguage.getLanguageSet().launching_update_now_label,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.d(TAG, "Clicked update now button.");
                        // MarketOpener stores this listener with MARKET_REQUEST_CODE, replacing
                        // any pair still pending, until a result with that code is forwarded.
                        mMarketOpener.openMarket(launchingActivity, marketUrl, marketViewCloseListener,
                                MARKET_REQUEST_CODE);
                    }
                },
                DisplayLanguage.getLanguageSet().launching_update_later_label,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.d(TAG, "Clicked update later button.");
                        if (checkSystemFinishedListener != null) {
                            checkSystemFinishedListener.onClose();
                        }
                    }
                },
                false);
    }

    /**
     * 업데이트 필요 메시지 팝업창을 표시한다.
     * <p>
     * '지금 업데이트' 버튼 : 마켓으로 이동함.
     *
     * @param launchingActivity          팝업창 띄울 액티비티
     * @param message                       팝업 메시지
     * @param marketUrl                     마켓 URL
     * @param checkSystemFinishedListener 팝업창이 닫힌 후 호출될 리스너 콜백
     */
    public void showUpdateRequiredPopup(@NonNull final Activity launchingActivity,
                                        @NonNull final String message,
                                        @NonNull final String marketUrl,
                                        @Nullable final OnCloseListener checkSystemFinishedListener) {
        Logger.d(TAG, "showUpdateRequiredPopup(" + message + ")");


        // Here, coming back from the market ends the flow and calls the caller's listener; the
        // required-update dialog is not shown again.
        final MarketOpener.OnCloseListener marketViewCloseListener = new MarketOpener.OnCloseListener() {
            @Override
            public void onClose() {
                if (checkSystemFinishedListener != null) {
                    checkSystemFinishedListener.onClose();
                }
            }
        };

        // The single button leads only to the market.
        showPopup(launchingActivity,
                DisplayLanguage.getLanguageSet().launching_update_required_title,
                message,
                DisplayLanguage.getLanguageSet().launching_update_now_label,
                new OnCloseListener() {
                    @Override
                    public void onClose() {
                        mMarketOpener.openMarket(launchingActivity, marketUrl, marketViewCloseListener,
                                MARKET_REQUEST_CODE);
                    }
                });
    }

    /**
     * 블럭된 사용자임을 알리는 팝업창을 표시한다.
     * <p>
     * '닫기' 버튼 : 팝업창을 닫음.
     *
     * @param launchingActivity          팝업창 띄울 액티비티
     * @param message                       팝업 메시지
     * @param checkSystemFinishedListener 팝업창이 닫힌 후 호출될 리스너 콜백
     */
    public void showBlockedUserPopup(@NonNull final Activity launchingActivity,
                                     @NonNull final String message,
                                     @Nullable final OnCloseListener checkSystemFinishedListener) {
        Logger.d(TAG, "showBlockedUserPopup(" + message + ")");

        // The caller's listener is passed straight to showPopup, which null-checks it, so closing
        // this dialog just ends the flow.
        showPopup(launchingActivity,
                DisplayLanguage.getLanguageSet().launching_blocked_user_title,
                message,
                DisplayLanguage.getLanguageSet().common_close_button,
                checkSystemFinishedListener);
    }

    /**
     * 서비스 종료를 알리는 팝업창을 표시한다.
     * <p>
     * '닫기' 버튼 : ( 1 ) 팝업창을 닫음.
     * ( 2 ) Activity 들을 모두 종료함.
     *
     * @param launchingActivity          팝업창 띄울 액티비티
     * @param message                       팝업 메시지
     * @param checkSystemFinishedListener 팝업창이 닫힌 후 호출될 리스너 콜백
     */
    public void showServiceClosedPopup(@NonNull final Activity launchingActivity,
                                       @NonNull final String message,
                                       @Nullable final OnCloseListener checkSystemFinishedListener) {
        Logger.d(TAG, "showServiceClosedPopup(" + message + ")");

        showPopup(launchingActivity,
                DisplayLanguage.getLanguageSet().launching_service_closed_title,
                message,
                DisplayLanguage.getLanguageSet().common_close_button,
                new OnCloseListener() {
                    @Override
                    public void onClose() {
                        // finishAffinity finishes this activity and the activities below it in the
                        // current task that share its affinity. The caller's listener is still
                        // called after that.
                        ActivityCompat.finishAffinity(launchingActivity);

                        if (checkSystemFinishedListener != null) {
                            checkSystemFinishedListener.onClose();
                        }
                    }
                });
    }

    /**
     * 점검 상태를 알리는 팝업창을 표시한다.
     * '자세히' 버튼 : 제공되는 URL 정보로 상세 정보를 화면에 표시함.
     *
     * @param launchingActivity          팝업창 띄울 액티비티
     * @param statusMessage                 팝업 메시지
     * @param maintenanceInfo               점검 정보
     * @param checkSystemFinishedListener 팝업창이 닫힌 후 호출될 리스너 콜백
     */
    public void showServiceCheckPopup(@NonNull final Activity launchingActivity,
                                      @NonNull final String statusMessage,
                                      @NonNull final LaunchingMaintenanceInfo maintenanceInfo,
                                      @Nullable final OnCloseListener checkSystemFinishedListener) {
        Logger.d(TAG, "showServiceCheckPopup(" + statusMessage + ")");

        // The only button opens the detail screen. The caller's listener waits until
        // MaintenancePage reports that the detail activity returned a result.
        SimpleAlertDialog.show(launchingActivity,
                DisplayLanguage.getLanguageSet().launching_maintenance_title,
                statusMessage,
                DisplayLanguage.getLanguageSet().common_show_detail_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // MaintenancePage keeps this listener and MAINTENANCE_REQUEST_CODE until
                        // onActivityResult forwards a result with that code.
                        mMaintenancePage.show(launchingActivity, statusMessage, maintenanceInfo,
                                new MaintenancePage.OnCloseListener() {
                                    @Override
                                    public void onClose() {
                                        Logger.v(TAG, "Maintenance popup closed.");
                                        if (checkSystemFinishedListener != null) {
                                            checkSystemFinishedListener.onClose();
                                        }
                                    }
                                }, MAINTENANCE_REQUEST_CODE);
                    }
                },
                false);
    }

    /**
     * Shared one-button dialog: a click calls the optional listener, and with null the click just
     * closes the dialog.
     */
    private void showPopup(@NonNull final Activity launchingActivity,
                           @NonNull String title,
                           @NonNull String message,
                           @Nullable String buttonLabel,
                           @Nullable final OnCloseListener onClickListener) {
        SimpleAlertDialog.show(launchingActivity,
                title,
                message,
                buttonLabel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onClickListener != null) {
                            onClickListener.onClose();
                        }
                    }
                },
                false);
    }

    /**
     * onActivityResult(int, int, Intent) 함수에 상응하는 callback 함수.
     * {@link LaunchingStatusPopup}를 사용하는 Activity의 해당 메서드 안에서 호출해야 한다.
     *
     * @param requestCode 요청시 사용한 requestcode.
     * @param resultCode  {@link Activity#RESULT_OK} 또는 {@link Activity#RESULT_CANCELED}을 사용.
     * @param data Intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is offered to both helpers, and each ignores any request code except the
        // one it last stored.
        mMarketOpener.onActivityResult(requestCode, resultCode, data);
        mMaintenancePage.onActivityResult(requestCode, resultCode, data);
    }
}
