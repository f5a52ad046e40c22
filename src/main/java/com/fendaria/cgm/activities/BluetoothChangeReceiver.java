package com.fendaria.cgm.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes a trend screen fragment when the phone's Bluetooth is switched on or off, so its
 * status display follows the radio at once instead of waiting for the next data update. The
 * fragment registers it for BluetoothAdapter.ACTION_STATE_CHANGED.
 */
public class BluetoothChangeReceiver extends BroadcastReceiver
{
    private final Runnable m_refresh;

    public BluetoothChangeReceiver(CGMStateFragment fragment)
    {
        m_refresh = fragment::refreshUi;
    }

    public BluetoothChangeReceiver(TrendGraphFragment fragment)
    {
        m_refresh = fragment::refreshUi;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Every state change refreshes, including the turning-on and turning-off steps.
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()))
        {
            m_refresh.run();
        }
    }
}
