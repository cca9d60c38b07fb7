/*
 * Drives three popups under Robolectric against a plain Activity whose display language is
 * English. Each popup's positive button starts WebViewActivity for a result. The test builds that
 * page from the captured intent and checks its URL and hidden back button. For the asset pages, it
 * answers the page's custom-scheme request and parses the javascript call sent back. Passing the
 * captured request code to the popup's onActivityResult then shows how each popup resumes: the
 * notice and ban popups show a new dialog, and the maintenance popup calls its callback.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.ui.AuthSystemPopup;
import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingNoticeInfo;
import com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopup;
import com.pridalio.android.gamebase.launching.ui.NoticePopup;
import com.pridalio.android.gamebase.protocol.BanDetailProtocol;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notice popup, the maintenance page and the ban detail page, each shown in the web view activity. */
@RunWith(RobolectricTestRunner.class)
public class SystemPagesTest {
    private Activity game;
    /**
     * Counts calls of the callback given to a popup; each flow expects exactly one.
     */
    private int closed;
    /**
     * Set by page() and read by the tests, which pass its requestCode back to the popup that
     * started the page.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayLanguage.initialize(game, "en");
    }

    /**
     * Clicks a button on the newest dialog, then idles so posted work, such as starting the page
     * or showing the next dialog, runs before any assertion; returns the dialog that was clicked.
     */
    private static AlertDialog tap(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /** Builds the web view page the game started; returns its web view, showing the given URL. */
    private WebView page(String url) {
        // Takes the next intent started for a result, so each call sees only the page the last tap
        // started.
        started = shadowOf(game).getNextStartedActivityForResult();
        Activity page = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        assertEquals(View.INVISIBLE, page.findViewById(R.id.back_button).getVisibility());
        WebView webView = page.findViewById(R.id.webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        return webView;
    }

    /** The page asks its protocol for its data, as the shipped asset page does; returns what the web view was told. */
    private String ask(WebView webView, String asset, String url) throws Exception {
        // The \A delimiter matches only the start of input, so next() returns the whole asset; the
        // check ties the URL the test sends to the quoted one the shipped page's script requests.
        try (InputStream in = game.getAssets().open(asset)) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("\"" + url + "\""));
        }
        // True means the page's client took the custom-scheme URL; the protocol's answer is loaded
        // into the web view as a javascript: URL and read back as the last loaded URL.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The arguments of the ban page's setBanInfo call, read as the page's script reads them. */
    private static JSONArray banArguments(String answer) throws Exception {
        assertTrue(answer, answer.startsWith("javascript:setBanInfo(") && answer.endsWith(")"));
        assertFalse("a line break ends a script string", answer.contains("\n"));
        // Dropping the call prefix and final parenthesis and wrapping the rest in brackets turns
        // the argument list into a JSON array: javascript:setBanInfo("a", 1) gives ["a", 1].
        return new JSONArray("[" + answer.substring("javascript:setBanInfo(".length(), answer.length() - 1) + "]");
    }

    private void closePage(WebView webView) {
        // The web view was found inside the page activity, so its context is that activity.
        Activity page = (Activity) webView.getContext();
        page.findViewById(R.id.close_button).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void noticeDetailReturnsToTheNoticeUntilItIsClosed() {
        LaunchingNoticeInfo notice = new Gson().fromJson(
                "{\"title\":\"Notice\",\"message\":\"New event\",\"url\":\"https://game.example/notice\"}", LaunchingNoticeInfo.class);
        NoticePopup popup = new NoticePopup();
        popup.show(game, notice, () -> closed++);
        AlertDialog first = tap(AlertDialog.BUTTON_POSITIVE);
        assertEquals("New event", shadowOf(first).getMessage().toString());

        closePage(page("https://game.example/notice"));
        // The result of the closed page brings the notice back as a new dialog, and only its
        // negative button ends the flow and runs the callback.
        popup.onActivityResult(started.requestCode, Activity.RESULT_OK, null);
        assertNotSame(first, tap(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(1, closed);
    }

    @Test
    public void maintenancePageShowsTheMaintenanceAndReportsItsClose() throws Exception {
        // Dates given as millisecond strings reach the page as bare numbers, and the line break in
        // the message becomes <br/>, as the expected call below shows.
        LaunchingMaintenanceInfo maintenance = new Gson().fromJson("{\"url\":\"https://game.example/check\","
                + "\"message\":\"Servers update\\nuntil noon\",\"localBeginDate\":\"1700000000000\","
                + "\"localEndDate\":\"1700003600000\",\"pageTypeCode\":\"DEFAULT\"}", LaunchingMaintenanceInfo.class);
        LaunchingStatusPopup popup = new LaunchingStatusPopup();
        popup.showServiceCheckPopup(game, "Under maintenance", maintenance, () -> closed++);
        tap(AlertDialog.BUTTON_POSITIVE);

        WebView webView = page("file:///android_asset/www/maintenance/gamebase-maintenance.html");
        assertEquals("javascript:setMaintenanceInfo(\"Under maintenance\", 1700000000000, 1700003600000, \"Servers update<br/>until noon\")",
                ask(webView, "www/maintenance/gamebase-maintenance.html", "gamebase://getMaintenanceInfo?callback=setMaintenanceInfo"));
        closePage(webView);
        // No tap follows: the result alone runs the maintenance popup's callback.
        popup.onActivityResult(started.requestCode, Activity.RESULT_OK, null);
        assertEquals(1, closed);
    }

    @Test
    public void banDetailPageShowsTheBanAndReturnsToTheBanPopup() throws Exception {
        BanInfo ban = new Gson().fromJson("{\"userId\":\"U7\",\"banType\":\"PERMANENT\",\"message\":\"Cheating\","
                + "\"csInfo\":\"cs@game.example\",\"csUrl\":\"https://cs.game.example\"}", BanInfo.class);
        AuthSystemPopup popup = new AuthSystemPopup();
        popup.showBanPopup(game, ban, () -> closed++);
        AlertDialog first = tap(AlertDialog.BUTTON_POSITIVE);

        WebView webView = page("file:///android_asset/www/ban/gamebase-banInfo.html");
        JSONArray shown = banArguments(ask(webView, "www/ban/gamebase-banInfo.html", "gamebase://getBanInfo?callback=setBanInfo"));
        // Positions in the setBanInfo argument list: 3 is the user id, 5 the message, 10 the
        // support URL and 11 the support contact.
        assertEquals("U7", shown.getString(3));
        assertEquals("Cheating", shown.getString(5));
        assertEquals("https://cs.game.example", shown.getString(10));
        assertEquals("cs@game.example", shown.getString(11));
        closePage(webView);
        popup.onActivityResult(started.requestCode, Activity.RESULT_OK, null);
        assertNotSame(first, tap(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(1, closed);
    }

    @Test
    public void banDetailPageShowsABanWithoutDetailsAndTextWithQuotesAndLineBreaks() throws Exception {
        // A null ban still yields a full 12-argument call, with an empty string at position 7.
        new AuthSystemPopup().showBanPopup(game, null, () -> closed++);
        tap(AlertDialog.BUTTON_POSITIVE);
        JSONArray shown = banArguments(ask(page("file:///android_asset/www/ban/gamebase-banInfo.html"),
                "www/ban/gamebase-banInfo.html", "gamebase://getBanInfo?callback=setBanInfo"));
        assertEquals(12, shown.length());
        assertEquals("", shown.getString(7));

        WebView webView = new WebView(game);
        // The protocol is called directly on a new web view; the text at positions 5 and 8 must
        // survive escaping of quotes and line breaks and parse back unchanged.
        new BanDetailProtocol("Ban details", null, null, "U7", null, "Said \"hi\"\nagain", null, null, "Line one\nline two", null, null, null)
                .shouldHandleCustomScheme(game, webView, "gamebase://getBanInfo?callback=setBanInfo");
        shown = banArguments(shadowOf(webView).getLastLoadedUrl());
        assertEquals("Said \"hi\"\nagain", shown.getString(5));
        assertEquals("Line one\nline two", shown.getString(8));
    }
}
