/*
 * Callbacks through which a store connection reports being connected, failing to connect and being
 * disconnected.
 */
package com.samsung.android.sdk.healthdata;

public interface ConnectionListener {
    void onConnected();

    void onConnectionFailed(ConnectionResult2 result2);

    void onDisconnected();
}
