/*
 * Stand-in for the attribution SDK's AppsFlyerLib (outside code that can't be had): the app's
 * attribution listener and the two calls its deep-link callback makes. It has no anonymous class,
 * which javac would name AppsFlyerLib$1, the callback's own name.
 */
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    public interface AttributionListener {
        void onAttributionFailure(String error);
    }

    static AttributionListener ˏॱ;

    /** Hands the attribution on to the SDK's delivery, which is not stood in for. */
    static void access$10900(Map params) {
    }

    /** Keeps value under key in the app's attribution preferences. */
    static void access$9300(Context context, String key, String value) {
        context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
