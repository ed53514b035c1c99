// Stand-in for the Google Play services class GoogleApiClient. Here connect() checks that the local
// "Drive" folder (system property drive.folder, default <java.io.tmpdir>/drive) exists or can be
// created and is writable, then reports the outcome on the main looper. disconnect() ends the
// connection, and a connect() still pending then reports nothing.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    /** Error code reported when the Drive folder is unusable (any non-zero code would do). */
    private static final int DRIVE_FOLDER_UNUSABLE = 8;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
        failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
    }

    public void connect() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) {
                return; // disconnected meanwhile
            }
            // same rule as DriveApi.root(), read at each connect so tests can change it
            String fallback = new File(System.getProperty("java.io.tmpdir"), "drive").getPath();
            File drive = new File(System.getProperty("drive.folder", fallback));
            connected = (drive.mkdirs() || drive.isDirectory()) && drive.canWrite();
            connecting = false;
            if (connected) {
                for (ConnectionCallbacks c : callbacks) {
                    c.onConnected(null);
                }
            } else {
                for (OnConnectionFailedListener l : failedListeners) {
                    l.onConnectionFailed(new ConnectionResult(DRIVE_FOLDER_UNUSABLE));
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners =
                new ArrayList<OnConnectionFailedListener>();

        /** The context is not needed: the Drive folder comes from a system property. */
        public Builder(Context context) {
        }

        /** Only Drive.API exists here, so the API is simply accepted. */
        public Builder addApi(String api) {
            return this;
        }

        /** Scopes mean nothing for a local folder; accepted and ignored. */
        public Builder addScope(String scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
