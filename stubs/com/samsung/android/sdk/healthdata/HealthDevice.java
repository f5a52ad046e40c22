/*
 * Stand-in for the Samsung Health SDK's HealthDevice (the SDK's jar is not on these machines): a
 * device known to Samsung Health, by its UUID. In a parcel: the UUID.
 */
package com.samsung.android.sdk.healthdata;

import android.os.Parcel;

public class HealthDevice
{
    private final String m_uuid;

    HealthDevice(Parcel parcel)
    {
        m_uuid = parcel.readString();
    }

    public String getUuid()
    {
        return m_uuid;
    }
}
