/*
 * Result payload sent back to Unity, echoing a request's scheme and handle. Null jsonData,
 * extraData or error keep the empty-string defaults, and a non-null error is stored as its JSON
 * string form.
 */
package com.pridalio.gamebase.communicator.message;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * @ingroup NetworkMessage
 * @brief Unity 메세지 형식
 * @details
 * Unity 메세지의 형식 객체이다.
 */
public class NativeMessage {
    public String scheme = "";
    public int handle = -1;
    public String jsonData = "";
    public String extraData = "";
    public String gamebaseError = "";

    public NativeMessage(String scheme, int handle, GamebaseException error, String jsonData, String extraData) {
        this.scheme = scheme;
        this.handle = handle;

        if (error != null)
            this.gamebaseError = error.toJsonString();
        if (jsonData != null)
            this.jsonData = jsonData;
        if (extraData != null)
            this.extraData = extraData;
    }
}
