package com.pridalio.android.gamebase.serverpush;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * What a ServerPushEvent listener receives: the push type and the pushed frame. Its string form
 * is JSON.
 */
public class ServerPushEventMessage extends ValueObject {
    public String type;
    /**
     * data arrives as a String, so listeners parse it themselves.
     */
    public String data;

    public ServerPushEventMessage(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
