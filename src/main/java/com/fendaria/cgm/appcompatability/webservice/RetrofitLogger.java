package com.fendaria.cgm.appcompatability.webservice;

import com.fendaria.cgm.log.Log2;

import retrofit.RestAdapter;

/**
 * Sends Retrofit's log output for the app compatibility service to Log2.
 */
final class RetrofitLogger implements RestAdapter.Log {
    @Override
    public final void log(String message) {
        Log2.i("AppCompatability", message);
    }
}
