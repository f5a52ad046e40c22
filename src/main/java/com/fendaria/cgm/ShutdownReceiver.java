/*
 * Flags the key-value settings as shutting down whenever this receiver gets a broadcast;
 * StartAtBootReceiver clears the flag again.
 */
package com.fendaria.cgm;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendaria.cgm.activities.ActivitiesConnections;

public class ShutdownReceiver extends BroadcastReceiver
{
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Reaches the provider through ActivitiesConnections, so initialization must have
        // populated it.
        ActivitiesConnections.instance().getCGMProvider().getKeyValues().setShuttingDownBoolean(true);
    }
}
