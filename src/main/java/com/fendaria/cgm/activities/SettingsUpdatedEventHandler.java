/*
 * Sends and receives a settings-changed signal inside the app: onSettingsUpdated sends an intent
 * with a fixed action through a PendingIntent, and addReceiver registers receivers on the
 * application context, filtered to that action. TheApplicationContext must be initialized before
 * either call.
 */
package com.fendaria.cgm.activities;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class SettingsUpdatedEventHandler {

    private static final String ACTION_SETTINGS_CHANGED =
            "CGM_SETTINGS_UPDATED";

    private SettingsUpdatedEventHandler() {
        // Prevent instantiation
    }

    public static void addReceiver(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SETTINGS_CHANGED);
        TheApplicationContext.getApplicationContext()
                .registerReceiver(receiver, filter);
    }

    public static void onSettingsUpdated() {
        Intent intent = new Intent(ACTION_SETTINGS_CHANGED);
        PendingIntent pi = PendingIntent.getBroadcast(TheApplicationContext.getApplicationContext(), 0, intent, 0);

        try {
            // A cancelled PendingIntent is swallowed, so that notification is simply not
            // delivered.
            pi.send();
        } catch (PendingIntent.CanceledException e) {
            // Ignore
        }
    }

    /**
     * A receiver for addReceiver that calls update on each settings-changed broadcast.
     */
    public abstract static class SettingsUpdatedEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Subclasses only implement update; the intent's contents are not passed on.
            update();
        }

        public abstract void update();
    }
}
