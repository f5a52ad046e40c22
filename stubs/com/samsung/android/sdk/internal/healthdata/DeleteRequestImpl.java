/*
 * Stand-in for the Samsung Health SDK's delete request (the SDK's jar is not on these machines), as
 * the SDK copy's DeleteRequestBuilder makes it: a data type, an optional filter and optional source
 * devices. In a parcel: the data type, then the filter and the device list, each after a 1/0
 * marker.
 */
package com.samsung.android.sdk.internal.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.healthdata.DeleteRequest;
import com.samsung.android.sdk.healthdata.HealthDataResolver;

import java.util.List;

public final class DeleteRequestImpl implements DeleteRequest, Parcelable
{
    public static final Parcelable.Creator<DeleteRequestImpl> CREATOR = new Parcelable.Creator<DeleteRequestImpl>()
    {
        @Override
        public DeleteRequestImpl createFromParcel(Parcel parcel)
        {
            String dataType = parcel.readString();
            HealthDataResolver.Filter filter = parcel.readInt() != 0 ? HealthDataResolver.Filter.CREATOR.createFromParcel(parcel) : null;
            List<String> sourceDevices = parcel.readInt() != 0 ? parcel.createStringArrayList() : null;
            return new DeleteRequestImpl(dataType, filter, sourceDevices);
        }

        @Override
        public DeleteRequestImpl[] newArray(int size)
        {
            return new DeleteRequestImpl[size];
        }
    };

    private final String m_dataType;
    private final HealthDataResolver.Filter m_filter;
    private final List<String> m_sourceDevices;

    public DeleteRequestImpl(String dataType, HealthDataResolver.Filter filter, List<String> sourceDevices)
    {
        m_dataType = dataType;
        m_filter = filter;
        m_sourceDevices = sourceDevices;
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
        dest.writeInt(m_filter != null ? 1 : 0);
        if (m_filter != null)
        {
            m_filter.writeToParcel(dest, flags);
        }
        dest.writeInt(m_sourceDevices != null ? 1 : 0);
        if (m_sourceDevices != null)
        {
            dest.writeStringList(m_sourceDevices);
        }
    }
}
