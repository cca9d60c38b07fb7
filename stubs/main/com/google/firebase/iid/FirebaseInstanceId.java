/*
 * Stand-in for Firebase Cloud Messaging's token service (FCM), which can't be reached here: it gives this app
 * instance a push token for a sender id, and delivers a data message sent to a token it gave to the app the way
 * the service does, as a com.google.android.c2dm.intent.RECEIVE broadcast to the app's receivers, for holders of
 * the app's C2D_MESSAGE permission. Only the members the FCM push adapter and the tests need.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseInstanceId {
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /** This app instance on this device, as the service knows it. */
    private final String mId = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The token for messages from the sender (authorizedEntity) to this app instance; the same each time. */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        if (TextUtils.isEmpty(authorizedEntity)) {
            throw new IOException("INVALID_SENDER");
        }
        byte[] key = (authorizedEntity + "/" + scope + "/" + mId).getBytes(StandardCharsets.UTF_8);
        return mId + ":" + UUID.nameUUIDFromBytes(key);
    }

    /**
     * The service delivers a message sent to token: data holds its keys and values in turn. Only a token of this
     * app instance reaches the app; returns whether it was delivered.
     */
    public static boolean send(Context context, String token, String[] data) {
        if (token == null || !token.startsWith(INSTANCE.mId + ":")) {
            return false;
        }
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        for (int i = 0; i + 1 < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        context.sendBroadcast(intent, context.getPackageName() + ".permission.C2D_MESSAGE");
        return true;
    }
}
