/*
 * Stand-in for Google Play services' client (GoogleApiClient), a sign-in service that is not rebuilt: connect()
 * always succeeds, telling the connection callbacks on the main thread. It keeps the sign-in options it was built
 * with for Auth.GoogleSignInApi.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final Object options;
    private boolean connected;

    public interface ConnectionCallbacks {
        void onConnected(@Nullable Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;
        private Object options;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /** The stand-in never fails to connect, so the listener is never told. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            // Only the last API's options are kept here; the real builder keeps each API's own.
            this.options = options;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
        options = builder.options;
    }

    public Context getContext() {
        return context;
    }

    public Object getOptions() {
        return options;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                if (callbacks != null) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }
}
