/* Stand-in for Google Play services' result callback (ResultCallback), a sign-in service that is not rebuilt. */
package com.google.android.gms.common.api;

import android.support.annotation.NonNull;

public interface ResultCallback<R> {
    void onResult(@NonNull R result);
}
