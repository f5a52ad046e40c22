/*
 * Stand-in for the Samsung Health SDK's HealthDeviceManager (the SDK's jar is not on these
 * machines): the devices Samsung Health knows. They live in Samsung Health, which this host lacks,
 * so getLocalDevice throws IllegalStateException, as the SDK does for a store that is not
 * connected.
 */
package com.samsung.android.sdk.healthdata;

public class HealthDeviceManager
{
    private final HealthDataStore m_store;

    public HealthDeviceManager(HealthDataStore store)
    {
        m_store = store;
    }

    public HealthDevice getLocalDevice()
    {
        throw m_store.noHealthData();
    }
}
