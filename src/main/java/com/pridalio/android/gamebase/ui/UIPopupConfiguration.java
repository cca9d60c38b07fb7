package com.pridalio.android.gamebase.ui;

/**
 * Which of the Gamebase SDK's popups are shown: all of them (enablePopup), and of those the
 * launching status and ban popups. All are off until enabled.
 */
public class UIPopupConfiguration {
    public boolean enablePopup;
    public boolean enableLaunchingStatusPopup;
    public boolean enableBanPopup;

    public UIPopupConfiguration() {
    }
}
