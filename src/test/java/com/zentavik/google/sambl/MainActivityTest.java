/*
 * Launches the game with the package's own launch intent, as the system launcher would. After
 * setup it checks that Unity's current activity is the launched one and that a receiver for
 * connectivity changes is registered on the application.
 */
package com.zentavik.google.sambl;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherStartsUnityAndActivatesGamebase() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest, so the activity is built with the same
        // intent a real launch would carry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertSame(activity, UnityPlayer.currentActivity);
        // activeApp registers Gamebase's network monitor on the application.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
    }
}
