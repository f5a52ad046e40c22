/*
 * Handles the reply to a connection status request: status 1 reports the store as connected, and
 * any other status posts message 7 to the store's handler.
 */
package com.samsung.android.sdk.healthdata;

final class ConnectionResultCallback implements ResultListener<HealthResultHolder.BaseResult> {
    private StoreConnection store;

    ConnectionResultCallback(StoreConnection store) {
        this.store = store;
    }

    @Override
    public final void onResult(HealthResultHolder.BaseResult result) {
        if (result.getStatus() == 1) {
            if (this.store.connectionListener != null) {
                this.store.connectionListener.onConnected();
                // The pending listener is cleared only when a connection listener exists; with no
                // listener it stays set.
                this.store.pendingResultListener = null;
            }
            return;
        } else {
            this.store.handler.sendEmptyMessage(7);
        }
    }
}
