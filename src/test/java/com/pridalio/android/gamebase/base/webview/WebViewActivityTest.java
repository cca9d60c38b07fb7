package com.pridalio.android.gamebase.base.webview;

import android.app.Activity;
import android.os.Parcel;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.protocol.GetUserIdProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Test
    public void registeredSchemesAreHandledUnknownOnesAreNot() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        WebProtocolHandler protocols = new WebProtocolHandler();
        protocols.setProtocol("gamebase", "getuserid", new GetUserIdProtocol());
        WebViewIntent intent = new WebViewIntent(game, WebViewActivity.class);
        intent.setWebProtocol(protocols);
        intent.setUrl("https://game.example/");

        // On a device the intent reaches the activity as a parcel.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WebViewIntent carried = new WebViewIntent(game, WebViewActivity.class);
        carried.readFromParcel(parcel);
        carried.setExtrasClassLoader(WebViewActivity.class.getClassLoader());

        Activity page = Robolectric.buildActivity(WebViewActivity.class, carried).setup().get();
        WebView webView = page.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "gamebase://getUserId?callback=setUserId"));
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:setUserId(\""));

        // An unknown custom scheme can't be shown: it is consumed, and nothing answers it.
        assertTrue(client.shouldOverrideUrlLoading(webView, "gamebase://unknown?callback=f"));
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:setUserId(\""));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://game.example/next"));
        assertFalse(page.isFinishing());
    }
}
