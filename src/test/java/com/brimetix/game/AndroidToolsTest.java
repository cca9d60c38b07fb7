/*
 * Exercises AndroidTools under Robolectric after a MainActivity is set up and Init is called. It
 * covers a message dialog whose button click is recorded in UnityPlayer.sentMessages, and asset
 * lookup, listing and copying into app storage. It also covers the stepwise copy sequence
 * (BeginCopyDataFiles, then GetNeedCopyFileName and CopyAFile, then EndCopyDataFile) and a
 * progress dialog shown and cancelled from another thread. Copied files are compared byte for byte
 * with the files under src/main/assets.
 */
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AndroidToolsTest {
    private final AndroidTools tools = new AndroidTools();

    @Before
    public void startGame() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The message list belongs to the class, not to one instance, so it is cleared here;
        // otherwise messages from earlier tests would change the size checked below.
        UnityPlayer.sentMessages.clear();
        tools.Init();
    }

    @Test
    public void messRepliesToUnityWhenButtonTapped() {
        // The last argument is split on colons into object, method and message:
        // "GameRoot:OnMess:done" gives {"GameRoot", "OnMess", "done"}, as the final assertion
        // expects.
        tools.Mess("Title", "Text", "OK", "GameRoot:OnMess:done");
        // Idling runs work posted to the main thread, such as building the dialog, before the
        // latest dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Text", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, UnityPlayer.sentMessages.size());
        assertArrayEquals(new String[] {"GameRoot", "OnMess", "done"}, UnityPlayer.sentMessages.get(0));
    }

    @Test
    public void assetsAreFoundListedAndCopiedToStorage() throws Exception {
        String res = "igaworks/adpopcorn/res";
        assertTrue(tools.DataExist(res));
        assertTrue(tools.FileExistEx(res + "/badge_end.png"));
        assertTrue(tools.FileExist(res + "/badge_end.png"));
        assertFalse(tools.FileExist(res + "/missing.png"));
        // The listing holds four names and comes back in this order.
        assertArrayEquals(new String[] {"badge_end.png", "badge_hot.png", "badge_new.png", "ic_play.png"},
                tools.GetFolderFiles(res));

        File storage = RuntimeEnvironment.getApplication().getFilesDir();
        tools.CopyAssets(res, new File(storage, "all").getPath());
        assertArrayEquals(asset(res + "/ic_play.png"), read(new File(storage, "all/ic_play.png")));

        // The per-file copy writes under the storage path plus the asset path, and a missing
        // folder makes it report 0, as aCopyThatFailsIsNotReportedDone shows, so the folder is
        // made first.
        new File(storage, res).mkdirs();
        // The result is the number of queued files, and index 0 is the first name in listing
        // order.
        assertEquals(4, tools.BeginCopyDataFiles(res));
        assertEquals(res + "/badge_end.png", tools.GetNeedCopyFileName(0));
        // The argument is a prefix ending in a slash and the queued asset path is appended, giving
        // files/igaworks/adpopcorn/res/badge_end.png; 1 means the copy succeeded.
        assertEquals(1, tools.CopyAFile(storage.getPath() + "/"));
        assertArrayEquals(asset(res + "/badge_end.png"), read(new File(storage, res + "/badge_end.png")));
        // This overload copies one named asset to a full destination path, here inside a folder
        // "one" that the test never creates.
        tools.CopyAFile(res + "/badge_hot.png", storage.getPath() + "/one/badge_hot.png");
        assertArrayEquals(asset(res + "/badge_hot.png"), read(new File(storage, "one/badge_hot.png")));
    }

    @Test
    public void aCopyThatFailsIsNotReportedDone() {
        assertEquals(4, tools.BeginCopyDataFiles("igaworks/adpopcorn/res"));
        // The prefix points at a folder that was never created, so the copy fails and reports 0
        // instead of 1.
        assertEquals(0, tools.CopyAFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "not-made").getPath() + "/"));
    }

    @Test
    public void copyBeginsAgainAfterItEnds() {
        assertEquals(4, tools.BeginCopyDataFiles("igaworks/adpopcorn/res"));
        // Ending the copy lets the next Begin rebuild the queue from the start, so index 0 is the
        // first file again.
        tools.EndCopyDataFile();
        assertEquals(4, tools.BeginCopyDataFiles("igaworks/adpopcorn/res"));
        assertEquals("igaworks/adpopcorn/res/badge_end.png", tools.GetNeedCopyFileName(0));
    }

    /** The game shows the progress dialog from its own thread and cancels it before the UI thread has shown it. */
    @Test
    public void progressDialogCancelledAtOnceIsNotLeftShowing() throws Exception {
        Thread game = new Thread(new Runnable() {
            @Override
            public void run() {
                tools.ShowProgressDialog("Loading", "Please wait");
                tools.CancleProgressDialog();
            }
        });
        game.start();
        // Joining ensures both calls have returned before the main looper runs whatever they
        // posted, in the order they posted it.
        game.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    private static byte[] asset(String path) throws Exception {
        // The path is relative to the working directory, so these tests expect to run from the
        // module root.
        return Files.readAllBytes(new File("src/main/assets", path).toPath());
    }
}
