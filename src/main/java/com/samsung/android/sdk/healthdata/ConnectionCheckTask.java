/*
 * Runs the store's connection check on a background thread, then on the main thread reports a
 * failure to the store's listener, pairing the stored result code with the outcome of the check.
 */
package com.samsung.android.sdk.healthdata;

import android.os.AsyncTask;

final class ConnectionCheckTask extends AsyncTask<Void, Void, Boolean> {
    private final int resultCode;
    private StoreConnection store;

    ConnectionCheckTask(StoreConnection store, int resultCode) {
        this.store = store;
        this.resultCode = resultCode;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        return this.store.checkConnection();
    }

    @Override
    protected final void onPostExecute(Boolean checked) {
        if (this.store.connectionListener != null) {
            // A null result from the background check is treated as false, so the unboxing never
            // throws.
            ConnectionResult2 connectionResult2 = new ConnectionResult2(this.resultCode, checked == null ? false : checked.booleanValue());
            connectionResult2.setPackageManager(this.store.context.getPackageManager());
            this.store.connectionListener.onConnectionFailed(connectionResult2);
        }
    }
}
