/*
 * Sends a message to the app's own token and checks it ends up as exactly one notification whose
 * custom view shows the message's title and body. The message is given as alternating keys and
 * values; after sending, the main looper is idled so the handling runs before notifications are
 * read. The text helper finds a view by resource name in the app's package and returns its text.
 */
package com.pridalio.android.gamebase.push.fcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pridalio.android.gamebase.base.push.PushBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A message the token service delivers to the app is shown as a notification (PushBuilder's remote view). */
@RunWith(RobolectricTestRunner.class)
public class PushFCMReceiverTest {
    @Test
    public void aReceivedMessageIsShownAsANotificationWithItsTitleAndText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(PushBuilder.class, "mInstance", null); // built for this test's app
        String token = FirebaseInstanceId.getInstance().getToken("sambl-sender", "FCM");
        // send must return true; the array pairs each key with the value after it, title first,
        // then body.
        assertTrue(FirebaseInstanceId.send(app, token, new String[] {"title", "Daily reward", "body", "Your chest is ready."}));
        // Runs the work queued on the main looper so the message is handled before the
        // notifications are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        // contentView is the RemoteViews set on the notification; applying it inflates a real view
        // whose TextViews can be read.
        View view = shown.get(0).contentView.apply(app, null);
        assertEquals("Daily reward", text(view, "notification.title"));
        assertEquals("Your chest is ready.", text(view, "notification.text"));
    }

    private static String text(View view, String id) {
        // The id is resolved by name at run time in the app's own package, so it works without a
        // compiled R reference to the layout.
        return ((TextView) view.findViewById(view.getResources().getIdentifier(id, "id", view.getContext().getPackageName()))).getText().toString();
    }
}
