/*
 * A callback that copies each entry of the incoming attribution map into the captured params map,
 * overwriting equal keys. It then saves the merged map and passes it to AppsFlyerLib.access$10900.
 * On failure it saves the params and forwards the error only when AppsFlyerLib.ˏॱ is non-null.
 * Both paths save only while contextRef still points to a live context.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements s.b {
   private Map params;
   private WeakReference contextRef;
   private AppsFlyerLib appsFlyerLib;

   AppsFlyerLib$1(AppsFlyerLib appsFlyerLib, Map params, WeakReference contextRef) {
      this.appsFlyerLib = appsFlyerLib;
      this.params = params;
      this.contextRef = contextRef;
   }

   @Override
   public final void ॱ(Map<String, String> attributionInfo) {
      for (String key : attributionInfo.keySet()) {
         this.params.put(key, attributionInfo.get(key));
      }

      this.saveDeeplinkAttribution(this.params);
      AppsFlyerLib.access$10900(this.params);
   }

   @Override
   public final void ॱ(String error) {
      // When AppsFlyerLib.ˏॱ is null, the failure path does nothing, not even the save.
      if (AppsFlyerLib.ˏॱ != null) {
         this.saveDeeplinkAttribution(this.params);
         AppsFlyerLib.ˏॱ.onAttributionFailure(error);
      }

   }

   // Stores the attribution data as JSON under "deeplinkAttribution" while the context is still alive
   private void saveDeeplinkAttribution(Map<String, String> data) {
      // A cleared WeakReference skips the save quietly, and the callbacks still go on.
      if (this.contextRef.get() != null) {
         String json = (new JSONObject(data)).toString();
         AppsFlyerLib.access$9300((Context)this.contextRef.get(), "deeplinkAttribution", json);
      }

   }
}
