/*
 * Chooses a handler for a server push by its type string: the two kickout types get a kickout
 * handler, and any other type gets a handler that only logs a warning and reports completion at
 * once.
 */
package com.pridalio.android.gamebase.serverpush;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.serverpush.kickout.KickoutEventHandler;

public class ServerPushEventHandlerFactory {
    public static final String TAG = ServerPushEventHandlerFactory.class.getSimpleName();

    public ServerPushEventHandler create(@NonNull final ServerPushData serverPushData) {
        final String serverPushType = serverPushData.type;
        // The comparison ignores case, so "APPKICKOUT" also selects the kickout handler.
        if (serverPushType.equalsIgnoreCase("appKickout") || serverPushType.equalsIgnoreCase("transferKickout")) {
            return new KickoutEventHandler(serverPushData);
        }

        return new ServerPushEventHandler(serverPushData) {
            @Override
            public void onReceive(OnServerPushEventHandlerFinishedListener listener) {
                Logger.w(TAG, "The ServerPushType(" + serverPushType + ") is not defined internally. Therefore, there is nothing to do.");

                // A null listener is tolerated here: no message is built and nothing is reported.
                if (listener != null) {
                    listener.onFinished(makeServerPushEventMessage());
                }
            }
        };
    }
}
