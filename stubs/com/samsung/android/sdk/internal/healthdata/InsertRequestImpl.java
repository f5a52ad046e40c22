/*
 * Stand-in for the Samsung Health SDK's insert request (the SDK's jar is not on these machines), as
 * the SDK copy's InsertRequestBuilder makes it: a data type and the records to insert. In a parcel:
 * the data type, then the records.
 */
package com.samsung.android.sdk.internal.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;

import java.util.ArrayList;
import java.util.List;

public final class InsertRequestImpl implements HealthDataResolver.InsertRequest, Parcelable
{
    public static final Parcelable.Creator<InsertRequestImpl> CREATOR = new Parcelable.Creator<InsertRequestImpl>()
    {
        @Override
        public InsertRequestImpl createFromParcel(Parcel parcel)
        {
            InsertRequestImpl request = new InsertRequestImpl(parcel.readString());
            request.m_data.addAll(parcel.createTypedArrayList(HealthData.CREATOR));
            return request;
        }

        @Override
        public InsertRequestImpl[] newArray(int size)
        {
            return new InsertRequestImpl[size];
        }
    };

    private final String m_dataType;
    private final List<HealthData> m_data = new ArrayList<>();

    public InsertRequestImpl(String dataType)
    {
        m_dataType = dataType;
    }

    @Override
    public void addHealthData(HealthData healthData)
    {
        m_data.add(healthData);
    }

    @Override
    public void addHealthData(List<HealthData> list)
    {
        m_data.addAll(list);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(m_dataType);
        dest.writeTypedList(m_data);
    }
}
