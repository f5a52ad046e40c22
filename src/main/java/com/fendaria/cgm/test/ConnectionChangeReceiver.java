package com.fendaria.cgm.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the test socket when the Wi-Fi connection changes, so TestSocketServer's loop opens a
 * fresh one on the new network.
 */
final class ConnectionChangeReceiver extends BroadcastReceiver
{
    private final TestService m_service;

    ConnectionChangeReceiver(TestService service)
    {
        m_service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (m_service.m_socketRunnable != null)
        {
            m_service.m_socketRunnable.closeServerSocket();
        }
    }
}
