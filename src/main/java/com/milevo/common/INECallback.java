package com.milevo.common;

/**
 * Receives the result of a billing library call, with the call's data (null on failure).
 */
public interface INECallback {
    /**
     * Data comes as Object, so each receiver casts it to the type its call gives.
     */
    void onCallback(INEResult result, Object data);
}
