/*
 * Exercises AdPopcornManager on a MainActivity under Robolectric: the offerwall dialog, loading
 * and showing a video ad, queued action tracking and client rewards. The igaworks.adnetwork system
 * property is set to a test resource path before the activity starts. Listener calls are appended
 * as strings to heard, so one assertion checks both which calls came and their order. Work the
 * manager posts to the main looper runs only when a test calls idle().
 */
package com.igaworks.adpopcorn.cores;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.igaworks.adpopcorn.activity.ApVideoAdActivity;
import com.igaworks.adpopcorn.cores.common.APVideoError;
import com.igaworks.adpopcorn.cores.model.APClientRewardItem;
import com.igaworks.adpopcorn.interfaces.IAPClientRewardCallbackListener;
import com.igaworks.adpopcorn.interfaces.IAPLoadVideoAdEventListener;
import com.igaworks.adpopcorn.interfaces.IAPShowVideoAdEventListener;
import com.zentavik.google.sambl.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdPopcornManagerTest {
    /**
     * Strings recorded by the listeners, in the order they fired.
     */
    private final List<String> heard = new ArrayList<>();
    private Activity activity;
    private AdPopcornManager manager;

    @Before
    public void startGame() {
        System.setProperty("igaworks.adnetwork", "src/test/resources/adnetwork-campaigns.json");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The manager is a static singleton; clearing instance makes getInstance build a new one
        // from this activity instead of reusing one from an earlier test.
        ReflectionHelpers.setStaticField(AdPopcornManager.class, "instance", null);
        manager = AdPopcornManager.getInstance(activity);
    }

    private void idle() {
        // Runs everything queued on the main looper now, so tests idle before asserting on
        // dialogs, started activities or listener calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getInstanceReadsMetaDataAndRestoresUserId() {
        // The id is set, then the singleton is dropped, so the rebuilt manager must restore the id
        // from storage rather than keep it in memory.
        manager.setUserId(activity, "player-7", false);
        ReflectionHelpers.setStaticField(AdPopcornManager.class, "instance", null);
        AppConfig config = AdPopcornManager.getInstance(activity).getConfig();
        assertEquals("sambl-app-key", config.getAppKey());
        assertEquals("player-7", config.getUsn());
        // With this activity the client reward check is expected to throw a RuntimeException.
        assertThrows(RuntimeException.class, () -> manager.checkClientRewardSetting(activity));
    }

    @Test
    public void offerwallDialogListsCampaignsAndReportsClose() {
        manager.setEventListener(() -> heard.add("closed"));
        manager.showOfferWallDialog(activity, "player-7");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's list has no id known to the test, so find searches the dialog's view tree
        // for the first ListView.
        ListAdapter rows = ((ListView) find(dialog.getWindow().getDecorView(), ListView.class)).getAdapter();
        assertEquals(3, rows.getCount());
        // Each row is expected to show the campaign title in a TextView with id 4.
        assertEquals("Install Puzzle Town", ((TextView) rows.getView(0, null, null).findViewById(4)).getText().toString());
        // Pressing the negative button must, once the looper is idle, call the event listener
        // exactly once.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("[closed]", heard.toString());
    }

    /**
     * Depth-first search for the first view of the given type, starting with the root itself;
     * returns null when no view matches.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        // instanceof is tested on every pass, so a view that is not a ViewGroup ends the loop
        // before any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void videoAdLoadsThenJoinsAndPlaysFirstCampaign() {
        manager.loadVideoAd(activity, new IAPLoadVideoAdEventListener() {
            public void OnLoadVideoAdSuccess() { heard.add("loaded"); }
            public void OnLoadVideoAdFailure(APVideoError error) { heard.add("load failed"); }
        });
        idle();
        // The show is requested only after idling, so the load success has already been recorded.
        manager.showVideoAd(activity, new IAPShowVideoAdEventListener() {
            public void OnShowVideoAdSuccess() { heard.add("shown"); }
            public void OnShowVideoAdFailure(APVideoError error) { heard.add("show failed"); }
            public void OnVideoAdClose() { heard.add("closed"); }
        });
        idle();
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(ApVideoAdActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Space Miners", started.getStringExtra("campaignName"));
        // The third entry means a second load success is expected after the show succeeds.
        assertEquals("[loaded, shown, loaded]", heard.toString());
    }

    @Test
    public void trackedActionsStayQueuedUntilFlushed() {
        manager.trackAction("level_up", "12");
        // Queued actions are kept in the adpopcorn_action preferences under collected_action_list;
        // the empty default makes contains fail cleanly when nothing was saved.
        String queued = PreferenceStore.getInstance().getString(activity, "adpopcorn_action", "collected_action_list", "");
        assertTrue(queued, queued.contains("level_up"));
        manager.flushAdPopcornAction();
        idle();
        // The default here is null, so the check passes only if the key still exists and holds "",
        // not if the flush removed it.
        assertEquals("", PreferenceStore.getInstance().getString(activity, "adpopcorn_action", "collected_action_list", null));
    }

    @Test
    public void pendingRewardsThenUnityCompletionReachListener() {
        manager.setClientRewardCallbackListener(new IAPClientRewardCallbackListener() {
            public void onGetRewardInfo(boolean success, String message, APClientRewardItem[] items) {
                heard.add("pending " + success + " " + items.length);
            }

            public void onDidGiveRewardItemResult(boolean success, String message, int code, String rewardKey) {
                heard.add("given " + success + " " + rewardKey);
            }
        });
        // Each step idles before the next so its listener call is recorded in order.
        manager.requestPendingRewards();
        idle();
        manager.didGiveRewardItemForUnity("rk-1", "OnRewardGiven");
        idle();
        assertEquals("[pending true 2, given true rk-1]", heard.toString());
    }
}
