/*
 * Stand-in for the Samsung Health SDK's read request (the SDK's jar is not on these machines): a
 * data type and an optional sort. In a parcel: the data type, the sort property, then the sort
 * order's ordinal (-1 for none).
 */
package com.samsung.android.sdk.internal.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.healthdata.HealthDataResolver;

public final class ReadRequestImpl implements HealthDataResolver.ReadRequest, Parcelable
{
    public static final Parcelable.Creator<ReadRequestImpl> CREATOR = new Parcelable.Creator<ReadRequestImpl>()
    {
        @Override
        public ReadRequestImpl createFromParcel(Parcel parcel)
        {
            String dataType = parcel.readString();
            String sortProperty = parcel.readString();
            int sortOrder = parcel.readInt();
            return new ReadRequestImpl(dataType, sortProperty,
                    sortOrder < 0 ? null : HealthDataResolver.SortOrder.values()[sortOrder]);
        }

        @Override
        public ReadRequestImpl[] newArray(int size)
        {
            return new ReadRequestImpl[size];
        }
    };

    private final String m_dataType;
    private final String m_sortProperty;
    private final HealthDataResolver.SortOrder m_sortOrder;

    public ReadRequestImpl(String dataType, String sortProperty, HealthDataResolver.SortOrder sortOrder)
    {
        m_dataType = dataType;
        m_sortProperty = sortProperty;
        m_sortOrder = sortOrder;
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
        dest.writeString(m_sortProperty);
        dest.writeInt(m_sortOrder != null ? m_sortOrder.ordinal() : -1);
    }
}
