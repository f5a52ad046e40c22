/*
 * Stand-in for the Samsung Health SDK's update request (the SDK's jar is not on these machines): the
 * SDK copy's DataResolverStub only reads it from a parcel, and the app never makes one, so it holds
 * just its data type. In a parcel: the data type.
 */
package com.samsung.android.sdk.internal.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

public final class UpdateRequestImpl implements Parcelable
{
    public static final Parcelable.Creator<UpdateRequestImpl> CREATOR = new Parcelable.Creator<UpdateRequestImpl>()
    {
        @Override
        public UpdateRequestImpl createFromParcel(Parcel parcel)
        {
            return new UpdateRequestImpl(parcel.readString());
        }

        @Override
        public UpdateRequestImpl[] newArray(int size)
        {
            return new UpdateRequestImpl[size];
        }
    };

    private final String m_dataType;

    private UpdateRequestImpl(String dataType)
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
