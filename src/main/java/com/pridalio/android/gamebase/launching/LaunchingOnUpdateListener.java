package com.pridalio.android.gamebase.launching;

import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

/**
 * Told of each launching status that changed.
 */
public interface LaunchingOnUpdateListener {
    void onUpdate(LaunchingStatus launchingStatus);
}
