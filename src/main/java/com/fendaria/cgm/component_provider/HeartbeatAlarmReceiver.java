/*
 * Receives the heartbeat alarm set by CgmService and forwards it as an in-process local broadcast
 * with the heartbeat action, which CgmService's registered receiver picks up.
 */
package com.fendaria.cgm.component_provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class HeartbeatAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent heartbeatIntent = new Intent(context, HeartbeatReceiver.class);
        heartbeatIntent.setAction("com.fendaria.cgm.action.Heartbeat");

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.sendBroadcast(heartbeatIntent);
    }
}
