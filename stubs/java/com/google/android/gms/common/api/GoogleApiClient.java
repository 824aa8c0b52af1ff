/*
 * Stand-in for Google Play services common: a client connected to the APIs added to it. connect()
 * succeeds (onConnected, posted to the main looper) when at least one API was added and each can
 * be connected to (Games.API needs a signed-in account), and fails with the API's reason, or with
 * ConnectionResult.DEVELOPER_ERROR when none was added. disconnect() cancels a connect under way.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        /**
         * Never called in this stub; Play services calls it when the connection to the service
         * drops.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    protected final Context context;
    protected final List<Api> apis;
    protected final List<ConnectionCallbacks> callbacks;
    protected final List<OnConnectionFailedListener> failedListeners;
    private boolean connecting;
    private boolean connected;

    protected GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = builder.apis;
        callbacks = builder.callbacks;
        failedListeners = builder.failedListeners;
    }

    public void connect() {
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) return;
            connecting = false;
            ConnectionResult failure = null;
            for (Api a : apis) if (failure == null) failure = a.failure(context);
            if (failure != null) {
                for (OnConnectionFailedListener l : failedListeners) l.onConnectionFailed(failure);
            } else if (apis.isEmpty()) {
                for (OnConnectionFailedListener l : failedListeners) l.onConnectionFailed(new ConnectionResult(ConnectionResult.DEVELOPER_ERROR));
            } else {
                connected = true;
                for (ConnectionCallbacks c : callbacks) c.onConnected(null);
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

    public Context getContext() {
        return context;
    }

    public static class Builder {
        final Context context;
        final List<Api> apis = new ArrayList<>();
        final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.add(c);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            failedListeners.add(l);
            return this;
        }

        /**
         * Builds even with no API added, and connect then reports DEVELOPER_ERROR; Play services'
         * build() throws when no API was added.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
