/*
 * Stand-in for the Samsung Health SDK's HealthData (the SDK's jar is not on these machines): one
 * record's values by property name, and the device it comes from. In a parcel: the source device,
 * then the values as ContentValues.
 */
package com.samsung.android.sdk.healthdata;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class HealthData implements Parcelable
{
    public static final Parcelable.Creator<HealthData> CREATOR = new HealthDataCreator();

    private final ContentValues m_values;
    private String m_sourceDevice;

    public HealthData()
    {
        m_values = new ContentValues();
    }

    HealthData(Parcel parcel, byte unused)
    {
        m_sourceDevice = parcel.readString();
        m_values = ContentValues.CREATOR.createFromParcel(parcel);
    }

    public void putFloat(String key, float value)
    {
        m_values.put(key, value);
    }

    public void putInt(String key, int value)
    {
        m_values.put(key, value);
    }

    public void putLong(String key, long value)
    {
        m_values.put(key, value);
    }

    public void setSourceDevice(String deviceUuid)
    {
        m_sourceDevice = deviceUuid;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(m_sourceDevice);
        m_values.writeToParcel(dest, flags);
    }
}
