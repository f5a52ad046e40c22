/*
 * Refreshes the stored 24-hour clock setting when a broadcast arrives, replacing the value
 * captured during app startup.
 */
package com.fendaria.cgm;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import com.fendaria.cgm.activities.ActivitiesConnections;

public class TimeChangedReceiver extends BroadcastReceiver
{
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Reads the format from the receiving context at delivery time.
        ActivitiesConnections.instance().getCGMProvider().getKeyValues().setIsPhoneIn24HourMode(DateFormat.is24HourFormat(context));
    }
}
