/*
 * Maps a push provider name to a Pushable adapter by choosing between two fixed adapter class
 * names. Unknown names and failures while building the adapter are both reported as
 * ReflectionException.
 */
package com.pridalio.android.gamebase.base.push;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.ClassUtil;
import com.pridalio.android.gamebase.base.ReflectionException;

class PushFactory {
    @NonNull
    public static Pushable newPushable(@NonNull String pushProviderName) throws ReflectionException {
        try {
            // The match ignores case. A null name matches neither branch and reaches the final
            // throw.
            if (PushProvider.Type.FCM.equalsIgnoreCase(pushProviderName)) {
                String providerClassName = "com.pridalio.android.gamebase.push.fcm.PushFCMAdapter";
                Pushable pushAdapter = (Pushable) ClassUtil.newInstanceForName(providerClassName);
                // A null instance is never returned; control falls through to the exception at the
                // end.
                if (pushAdapter != null) {
                    return pushAdapter;
                }
            } else if (PushProvider.Type.TENCENT.equalsIgnoreCase(pushProviderName)) {
                String providerClassName = "com.pridalio.android.gamebase.push.tencent.PushTencentAdapter";
                Pushable pushAdapter = (Pushable) ClassUtil.newInstanceForName(providerClassName);
                if (pushAdapter != null) {
                    return pushAdapter;
                }
            }
        } catch (Exception e) {
            // Wraps any exception from instantiation or the cast, keeping the cause, so callers
            // see only ReflectionException.
            throw new ReflectionException("Not supported provider(" + pushProviderName + ")", e);
        }

        throw new ReflectionException("Not supported provider(" + pushProviderName + ")");
    }
}
