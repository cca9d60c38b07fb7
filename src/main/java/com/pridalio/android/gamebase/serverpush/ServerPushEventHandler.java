/*
 * Base for handlers of one server push: each keeps the push data it was built with and, when done,
 * hands its listener a message built from that data's type and payload.
 */
package com.pridalio.android.gamebase.serverpush;

public abstract class ServerPushEventHandler {
    public static final String TAG = ServerPushEventHandler.class.getSimpleName();

    protected ServerPushData mServerPushData;

    public interface OnServerPushEventHandlerFinishedListener {
        void onFinished(ServerPushEventMessage serverPushEventMessage);
    }

    public ServerPushEventHandler(ServerPushData serverPushData) {
        mServerPushData = serverPushData;
    }

    /**
     * Subclasses call this when they finish, so each completion carries the originating push's
     * type and data.
     */
    protected ServerPushEventMessage makeServerPushEventMessage() {
        return new ServerPushEventMessage(mServerPushData.type, mServerPushData.data);
    }

    public abstract void onReceive(OnServerPushEventHandlerFinishedListener listener);
}
