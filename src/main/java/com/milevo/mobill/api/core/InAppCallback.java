package com.milevo.mobill.api.core;

import com.milevo.common.INEResult;

/**
 * Receives the result of one server request, with the request's typed data.
 */
public interface InAppCallback<T> {
    /**
     * For server replies T is JsonElement, and data may be null on failure.
     */
    void onCallback(INEResult result, T data);
}
