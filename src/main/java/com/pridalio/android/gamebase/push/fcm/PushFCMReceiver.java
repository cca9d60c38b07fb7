package com.pridalio.android.gamebase.push.fcm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushBuilder;
import com.pridalio.android.gamebase.base.push.PushUtil;

/**
 * Receives the push messages FCM delivers to the app (declared in the manifest for the RECEIVE action) and shows
 * each as a new notification built by PushBuilder: the message's title (else the app's name) and body.
 */
public class PushFCMReceiver extends BroadcastReceiver {
    private static final String TAG = PushFCMReceiver.class.getSimpleName();
    /**
     * The counter grows with every message, so each notification gets its own id and none replaces
     * an earlier one. It starts again from 0 when the process restarts.
     */
    private static int sNotificationId = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, "onReceive(" + intent.getExtras() + ")");

        PushBuilder builder = PushBuilder.getInstance(context);
        // The builder comes from getInstance and can be reused. It is cleared before this
        // message's fields are set.
        builder.clearInputContent();
        String title = intent.getStringExtra(PushBuilder.KEY_TITLE);
        builder.mTitle = title != null ? title : PushUtil.getAppName(context);
        builder.mMessage = intent.getStringExtra(PushBuilder.KEY_PUSH_BODY);

        // The channel is set up before notify because, from Android 8, a notification posted to a
        // channel that doesn't exist is not shown.
        PushBuilder.initializeNotificationChannel(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The pre-increment makes the first id 1.
        notificationManager.notify(++sNotificationId, builder.build());
    }
}
