package com.brimetix.game;

import android.app.AlertDialog;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.zentavik.google.sambl.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AndroidToolsTest {
    private final AndroidTools tools = new AndroidTools();

    @Before
    public void startGame() {
        Robolectric.buildActivity(MainActivity.class).setup();
        UnityPlayer.sentMessages.clear();
        tools.Init();
    }

    @Test
    public void messRepliesToUnityWhenButtonTapped() {
        tools.Mess("Title", "Text", "OK", "GameRoot:OnMess:done");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Text", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, UnityPlayer.sentMessages.size());
        assertArrayEquals(new String[] {"GameRoot", "OnMess", "done"}, UnityPlayer.sentMessages.get(0));
    }
}
