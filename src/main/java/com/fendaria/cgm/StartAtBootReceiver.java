/*
 * Defers boot handling until app initialization completes, then clears the shutting-down flag and
 * calls PostRealtimeEventService.postEvents.
 */
package com.fendaria.cgm;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.AppInitializationMonitor;
import com.fendaria.cgm.share.PostRealtimeEventService;

public class StartAtBootReceiver extends BroadcastReceiver implements AppInitializationMonitor.OnAppInitListener {

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        // Registers for the init callback instead of acting now, because ActivitiesConnections
        // hands out the provider only after registerComponents runs.
        AppInitializationMonitor.instance().register(this);
    }

    @Override
    public void onAppInit() {
        ActivitiesConnections.instance().getCGMProvider().getKeyValues().setShuttingDownBoolean(false);
        PostRealtimeEventService.postEvents();
    }
}
