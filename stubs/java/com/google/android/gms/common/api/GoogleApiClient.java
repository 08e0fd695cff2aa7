// Stand-in for Google Play services' GoogleApiClient. The player signs in through the stand-in
// SignInActivity; until then connect() fails with SIGN_IN_REQUIRED. Results come through the
// main looper, as with the real client.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInActivity;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * The API is ignored here, whereas the real builder records it and its build() fails if no
         * API was added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        /**
         * The scope is ignored, so no permission is asked for it.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks, failedListeners);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connected;
    private boolean connecting;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks,
                            List<OnConnectionFailedListener> failedListeners) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListeners = failedListeners;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Connects when the player has signed in, else reports SIGN_IN_REQUIRED. Does nothing while
     * connected or connecting; disconnect() before the answer cancels it.
     */
    public void connect() {
        if (connected || connecting)
            return;
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting)
                return;
            connecting = false;
            if (SignInActivity.isSignedIn()) {
                connected = true;
                for (ConnectionCallbacks callback : callbacks)
                    callback.onConnected(null);
            } else {
                // Not being signed in is the only failure here, whereas the real client also
                // reports network and service errors.
                ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
                for (OnConnectionFailedListener listener : failedListeners)
                    listener.onConnectionFailed(result);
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

    /**
     * Forgets the signed-in account and connects again, which then asks for a sign-in.
     */
    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        SignInActivity.signOut();
        disconnect();
        connect();
        // The status is success at once, whatever the reconnect brings.
        return new PendingResult<>(Status.SUCCESS);
    }
}
