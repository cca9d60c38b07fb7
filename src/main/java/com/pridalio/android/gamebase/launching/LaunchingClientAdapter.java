package com.pridalio.android.gamebase.launching;

/**
 * What a launching request takes from the rest of the SDK: the logged-in user and the time the
 * notice was last checked.
 */
public interface LaunchingClientAdapter {
    String getUserId();

    long getLastCheckedNoticeTimeMillis();
}
