/*
 * Receives bind and unbind events for the health service and drives the connection handshake on
 * the StoreConnection it was built with. On connect, it stores the service interface and asks the
 * service for a connection result. Services at version 4600000 or above receive a Bundle; older
 * ones receive the package name and client version. The socket key and user id are saved from the
 * reply. The result code then decides whether the listener is told it is connected, a message is
 * posted to the store's handler, or a status callback is registered, and remote failures are
 * reported as a failed ConnectionResult2. On disconnect, the service reference is cleared and the
 * listener notified.
 */
package com.samsung.android.sdk.healthdata;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

final class StoreServiceConnection implements ServiceConnection {
    private StoreConnection store;

    StoreServiceConnection(StoreConnection store) {
        this.store = store;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        Log.d("HealthDataStore", "Service for HealthDataStore is connected");
        this.store.healthService = IHealthStub.asInterface(binder);
        Bundle bundle = new Bundle();
        bundle.putString("packageName", this.store.context.getPackageName());
        bundle.putInt("clientVersion", 1003001);
        if ((this.store.context instanceof Activity)) {
            bundle.putInt("userPasswordInputMode", 0);
        } else {
            bundle.putInt("userPasswordInputMode", 1);
        }
        Bundle connectionResult;
        try {
            if (this.store.getServiceVersion() >= 4600000) {
                connectionResult = this.store.healthService.getConnectionResult2(bundle);
            } else {
                connectionResult = this.store.healthService.getConnectionResult(this.store.context.getPackageName(), 1003001);
            }
        } catch (RemoteException e) {
            if (this.store.connectionListener != null) {
                this.store.connectionListener.onConnectionFailed(new ConnectionResult2(0, false));
                this.store.pendingResultListener = null;
            }
            // After a remote failure the reply is null, so result stays 0 and the default branch
            // also runs: it disconnects and posts message 0 to the handler, in addition to the
            // failure already reported.
            connectionResult = null;
        }
        int result = 0;
        if (connectionResult != null) {
            result = connectionResult.getInt("result", 0);
            this.store.socketKey = connectionResult.getString("socketKey");
            this.store.myUserId = connectionResult.getLong("myUserId", 0L);
        }
        switch (result) {
            case -3:
                Log.d("HealthDataStore", "User password popup is required");
                Message message = new Message();
                message.what = result;
                // The whole reply Bundle travels with the message so the handler can read its
                // contents; the message is delayed by 2 milliseconds.
                message.setData(connectionResult);
                this.store.handler.sendMessageDelayed(message, 2L);
                break;
            case -1:
                if (this.store.connectionListener != null) {
                    this.store.connectionListener.onConnected();
                    this.store.pendingResultListener = null;
                }
                return;
            case -2:
                // Code -2 posts nothing and goes straight to registering the status callback, the
                // same step -3 reaches after posting its message.
                break;
            default:
                Log.d("HealthDataStore", "HealthConnectionErrorResult code : " + result);
                this.store.disconnectService();
                this.store.handler.sendEmptyMessageDelayed(result, 2L);
                return;
        }
        try {
            // This point is reached only for codes -3 and -2, since every other code returns
            // inside the switch.
            this.store.storeHealthConnectionStatusCallback(this.store.request);
            return;
        } catch (RemoteException e) {
            if (this.store.connectionListener != null) {
                this.store.connectionListener.onConnectionFailed(new ConnectionResult2(0, false));
                this.store.pendingResultListener = null;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Log.d("HealthDataStore", "Service for HealthDataStore is disconnected");
        // The service reference is cleared before the listener runs, so code reached from
        // onDisconnected finds no service.
        this.store.healthService = null;
        if (this.store.connectionListener != null) {
            this.store.connectionListener.onDisconnected();
            this.store.pendingResultListener = null;
        }
    }
}
