/*
 * Shows the ban notice to a banned user and leads to the ban detail page. The notice has a detail
 * button and a close button. Choosing detail opens the detail page, and when that page reports it
 * closed, the notice is shown again, so the user keeps coming back to it until they choose close.
 * Only the close button calls the caller's listener. The host activity must forward its activity
 * results here so the detail page can recognise its own result.
 */
package com.pridalio.android.gamebase.auth.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;

public class AuthSystemPopup {
    public static final String TAG = "AuthSystemPopup";

    private final BanDetailPage mBanDetailPage;

    public interface OnCloseListener {
        void onClose();
    }

    public AuthSystemPopup() {
        mBanDetailPage = new BanDetailPage();
    }

    /**
     * Must be called from the host activity's onActivityResult. Otherwise the detail page never
     * learns it closed, and the notice is not shown again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mBanDetailPage.onActivityResult(requestCode, resultCode, data);
    }

    public void showBanPopup(final @NonNull Activity activity, final @Nullable BanInfo banInfo, final @Nullable OnCloseListener listener) {
        Logger.d(TAG, "showBanPopup()");

        SimpleAlertDialog.show(activity,
                DisplayLanguage.getLanguageSet().ban_title,
                DisplayLanguage.getLanguageSet().ban_user_message,
                DisplayLanguage.getLanguageSet().common_show_detail_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // A null ban info is replaced by an empty BanInfo, so the detail page
                        // always gets an object to read.
                        mBanDetailPage.show(activity, banInfo != null ? banInfo : new BanInfo(), new BanDetailPage.OnCloseListener() {
                            @Override
                            public void onClose() {
                                Logger.v(TAG, "Ban detail page closed.");
                                showBanPopup(activity, banInfo, listener);
                            }
                        });
                    }
                },
                DisplayLanguage.getLanguageSet().common_close_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        Logger.v(TAG, "Ban popup closed.");

                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                },
                false);
    }
}
