/*
 * Calls the callback object AppsFlyerLib$1 directly on a Robolectric application, first with an
 * attribution map and then with an error string. It checks the appsflyer-data preferences after
 * the first call, and a listener placed in the static field ˏॱ after the second.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AttributionCallbackTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deepLinkAttributionIsStoredAndFailureReported() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("link", "game://open");
        // The callback holds the deep-link params and a weak reference to the application whose
        // preferences are read below.
        AppsFlyerLib$1 callback = new AppsFlyerLib$1(new AppsFlyerLib(), params, new WeakReference<Context>(app));
        Map<String, String> attribution = new HashMap<>();
        attribution.put("campaign", "spring");
        callback.ॱ(attribution);
        // The stored JSON is expected to hold both maps: link from the params, campaign from the
        // attribution; with the "{}" default, a missing value fails on getString.
        JSONObject stored = new JSONObject(app.getSharedPreferences("appsflyer-data", 0).getString("deeplinkAttribution", "{}"));
        assertEquals("game://open", stored.getString("link"));
        assertEquals("spring", stored.getString("campaign"));

        // A one-element array lets the anonymous listener hand the error back to the test method.
        final String[] failure = new String[1];
        AppsFlyerLib.ˏॱ = new AppsFlyerLib.AttributionListener() {
            @Override
            public void onAttributionFailure(String error) {
                failure[0] = error;
            }
        };
        // The assertion below requires the error string to reach that listener unchanged.
        callback.ॱ("timeout");
        assertEquals("timeout", failure[0]);
    }
}
