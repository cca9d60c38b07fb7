/*
 * Checks that a voice SDK event reaches Unity under the game object named in initRecord. The test
 * takes the callback field from RecorderUtils' voice manager by reflection and calls
 * onRecordFinish on it directly.
 */
package com.brimetix.n2slg;

import com.netease.unisdk.ngvoice.NgVoiceCallback;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
public class RecorderUtilsTest {
    @Test
    public void voiceEventReachesUnityObjectGivenAtInit() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayer.sentMessages.clear();
        RecorderUtils.initRecord("VoiceRoot", 60, "http://127.0.0.1/voice", "game", "u1", "127.0.0.1", "u2", "0");
        // The field is read by reflection because the test needs the exact callback object the
        // manager registered.
        NgVoiceCallback sdk = ReflectionHelpers.getField(RecorderUtils.getVoiceManager(), "callback");
        sdk.onRecordFinish(true, "hello", 2.5f, "v1");
        // Expected payload: event name, duration 2.5, the success flag as 1, then "hello" and "v1"
        // in call order, all joined by "==".
        assertArrayEquals(new String[] {"VoiceRoot", "OnCallback", "onRecordFinish==2.5==1==hello==v1"},
                UnityPlayer.sentMessages.get(0));
    }
}
