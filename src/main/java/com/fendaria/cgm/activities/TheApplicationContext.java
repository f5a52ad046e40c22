/*
 * Holds the application-wide context in a static field; initialize must run first, or
 * getApplicationContext returns null.
 */
package com.fendaria.cgm.activities;

import android.content.Context;

public final class TheApplicationContext {

    private static Context s_applicationContext;

    private TheApplicationContext() {
    }

    public static void initialize(Context context) {
        s_applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return s_applicationContext;
    }
}
