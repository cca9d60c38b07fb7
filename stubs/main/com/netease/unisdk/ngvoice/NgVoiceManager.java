/*
 * Stand-in for the NetEase voice SDK's NgVoiceManager (outside code that can't be had): one manager
 * for the app, keeping the settings and the callback that the SDK reports its voice events to.
 */
package com.netease.unisdk.ngvoice;

import android.content.Context;

public class NgVoiceManager {
    private static NgVoiceManager instance;

    private NgVoiceSettings settings;
    private NgVoiceCallback callback;

    public static synchronized NgVoiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new NgVoiceManager();
        }
        return instance;
    }

    public void setVoiceSettings(NgVoiceSettings settings) {
        this.settings = settings;
    }

    public void setCallback(NgVoiceCallback callback) {
        this.callback = callback;
    }
}
