/*
 * Public entry point for creating push adapters, plus the provider type names accepted by the
 * factory.
 */
package com.pridalio.android.gamebase.base.push;

import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.Utility;

public class PushProvider {
    public static Pushable newPushable(String pushProviderName) throws ReflectionException {
        return PushFactory.newPushable(pushProviderName);
    }

    public static class Type {
        public static final String FCM = "FCM";
        public static final String TENCENT = "TENCENT";

        public static boolean isValid(String pushStoreCode) {
            // Delegates to Utility.containsStringInClass, passing Type's fully qualified class
            // name along with the code to check.
            return Utility.containsStringInClass(Type.class.getName(), pushStoreCode);
        }
    }
}
