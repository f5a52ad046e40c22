package com.samsung.android.sdk.healthdata;

// Referenced classes of package com.samsung.android.sdk.healthdata:
//            HealthDataResolver

final class FilterCreator
    implements android.os.Parcelable.Creator
{

    FilterCreator()
    {
    }

    @Override
    public final Object createFromParcel(android.os.Parcel parcel)
    {
        // Peek at the parcel type, then rewind so the filter reads the whole record
        int i = parcel.dataPosition();
        com.samsung.android.sdk.healthdata.HealthDataResolver.Filter.ParcelType parceltype;
        // Reading the type consumes it, so the position saved above is what allows readFilter to
        // start from the marker.
        parceltype = (com.samsung.android.sdk.healthdata.HealthDataResolver.Filter.ParcelType)parcel.readParcelable(com.samsung.android.sdk.healthdata.HealthDataResolver.Filter.ParcelType.class.getClassLoader());
        parcel.setDataPosition(i);
        // readFilter picks the concrete filter from the type and reads from the restored position.
        return com.samsung.android.sdk.healthdata.HealthDataResolver.Filter.readFilter(parceltype, parcel);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new com.samsung.android.sdk.healthdata.HealthDataResolver.Filter[i];
    }
}
