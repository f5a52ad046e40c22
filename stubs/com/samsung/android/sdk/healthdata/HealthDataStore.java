/*
 * Stand-in for the Samsung Health SDK's HealthDataStore (the SDK's jar is not on these machines):
 * the connection to Samsung Health, run by the SDK copy's store code (StoreConnection,
 * StoreServiceConnection, ConnectionCheckTask). Samsung Health is not installed on this host, so
 * connectService reports error 2 (not installed) to the listener, and data calls through the store
 * throw IllegalStateException, as the SDK does for a store that is not connected.
 */
package com.samsung.android.sdk.healthdata;

import android.content.Context;

public class HealthDataStore
{
    public interface ConnectionListener
    {
        void onConnected();

        void onConnectionFailed(HealthConnectionErrorResult error);

        void onDisconnected();
    }

    private final StoreConnection m_connection;

    public HealthDataStore(Context context, final ConnectionListener listener)
    {
        m_connection = new StoreConnection(context, new com.samsung.android.sdk.healthdata.ConnectionListener()
        {
            @Override
            public void onConnected()
            {
                listener.onConnected();
            }

            @Override
            public void onConnectionFailed(ConnectionResult2 result2)
            {
                listener.onConnectionFailed(result2);
            }

            @Override
            public void onDisconnected()
            {
                listener.onDisconnected();
            }
        });
    }

    /**
     * The outcome reaches the listener later, on the main thread.
     */
    public void connectService()
    {
        m_connection.connectService();
    }

    public void disconnectService()
    {
        m_connection.disconnectService();
    }

    /**
     * What a data call through this store throws: health data is only reachable inside Samsung
     * Health, which this host lacks, so there is none even once the store reports connected.
     */
    IllegalStateException noHealthData()
    {
        return new IllegalStateException(m_connection.healthService == null
                ? "The health data store is not connected"
                : "Samsung Health data is not reachable on this host");
    }
}
