package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Called once when an API call finishes, with its result; exception is null on success.
 */
public interface GamebaseDataCallback<T> {
    /**
     * Read data only after checking that exception is null.
     */
    void onCallback(T data, GamebaseException exception);
}
