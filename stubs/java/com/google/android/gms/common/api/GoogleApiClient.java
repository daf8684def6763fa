/*
 * Stand-in for Google Play services' GoogleApiClient (play-services-base, which needs Google Play
 * services on the device): the connection to the games service's one local player, who signs in
 * without credentials. connect() succeeds and tells the connection callbacks on the main thread.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(callbacks);
        }
    }

    private final List<ConnectionCallbacks> callbacks;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private volatile boolean connecting;
    private volatile boolean connected;

    private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
        this.callbacks = callbacks;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return; // disconnected before the connection was made
                }
                connecting = false;
                connected = true;
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
