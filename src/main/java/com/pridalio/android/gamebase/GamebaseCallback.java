package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Called once when an API call finishes; exception is null on success.
 */
public interface GamebaseCallback {
    /**
     * Check exception for null before treating the call as done.
     */
    void onCallback(GamebaseException exception);
}
