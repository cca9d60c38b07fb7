/*
 * Checks the permission round trip from Unity: GameUtils.RequestPermissions starts
 * PermissionActivity, the test answers the system request on that screen, and the outcome comes
 * back to Unity as a message. Before each test a Unity player activity is set up and
 * UnityPlayer.sentMessages is cleared, so index 0 is this test's first reply.
 */
package com.brimetix.game;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startGame() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayer.sentMessages.clear();
    }

    @Test
    public void permissionRequestRepliesGrantedAndDenied() {
        answer("android.permission.RECORD_AUDIO", true);
        answer("android.permission.CAMERA", false);
        // Expected reply: the PermissionCallback object, method OnPermissionResult, and a payload
        // of 1 for granted or 0 for denied, then "==", the permission name and "-".
        assertArrayEquals(new String[] {"PermissionCallback", "OnPermissionResult", "1==android.permission.RECORD_AUDIO-"},
                UnityPlayer.sentMessages.get(0));
        assertEquals("0==android.permission.CAMERA-", UnityPlayer.sentMessages.get(1)[2]);
    }

    /** Unity asks for one permission and the person allows or denies it on the system's dialog. */
    private void answer(String permission, boolean allow) {
        GameUtils.RequestPermissions(new String[] {permission}, false);
        // Robolectric records started activities without running them, so the test takes the
        // intent and builds the activity itself.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The grant is recorded on the application before the result callback, so a permission
        // check after the callback agrees with the granted result.
        if (allow) shadowOf(app).grantPermissions(permission);
        int result = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {result});
        // Moves the main looper clock 300 ms ahead so delayed posts from the activity run before
        // the next request or assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
