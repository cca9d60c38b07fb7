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
import java.nio.charset.StandardCharsets;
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

    @Test
    public void assetsAreFoundListedAndCopiedToStorage() throws Exception {
        assertTrue(tools.DataExist("data"));
        assertTrue(tools.FileExistEx("data/config.txt"));
        assertTrue(tools.FileExist("data/config.txt"));
        assertFalse(tools.FileExist("data/missing.txt"));
        assertArrayEquals(new String[] {"config.txt", "readme.txt"}, tools.GetFolderFiles("data"));

        File storage = RuntimeEnvironment.getApplication().getFilesDir();
        tools.CopyAssets("data", new File(storage, "all").getPath());
        assertEquals("level=1\nmusic=on\n", read(new File(storage, "all/config.txt")));

        new File(storage, "data").mkdirs();
        assertEquals(2, tools.BeginCopyDataFiles("data"));
        assertEquals("data/config.txt", tools.GetNeedCopyFileName(0));
        assertEquals(1, tools.CopyAFile(storage.getPath() + "/"));
        assertEquals("level=1\nmusic=on\n", read(new File(storage, "data/config.txt")));
        tools.CopyAFile("data/readme.txt", storage.getPath() + "/one/readme.txt");
        assertTrue(new File(storage, "one/readme.txt").length() > 0);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
