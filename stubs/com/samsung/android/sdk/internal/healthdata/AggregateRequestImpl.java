/*
 * Stand-in for the Samsung Health SDK's aggregate request (the SDK's jar is not on these machines): the
 * SDK copy's DataResolverStub only reads it from a parcel, and the app never makes one, so it holds
 * just its data type. In a parcel: the data type.
 */
package com.samsung.android.sdk.internal.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

public final class AggregateRequestImpl implements Parcelable
{
    public static final Parcelable.Creator<AggregateRequestImpl> CREATOR = new Parcelable.Creator<AggregateRequestImpl>()
    {
        @Override
        public AggregateRequestImpl createFromParcel(Parcel parcel)
        {
            return new AggregateRequestImpl(parcel.readString());
        }

        @Override
        public AggregateRequestImpl[] newArray(int size)
        {
            return new AggregateRequestImpl[size];
        }
    };

    private final String m_dataType;

    private AggregateRequestImpl(String dataType)
    {
        m_dataType = dataType;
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
    }
}
