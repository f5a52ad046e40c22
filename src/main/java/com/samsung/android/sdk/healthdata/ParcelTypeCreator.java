/*
 * Turns a parceled int back into a HealthDataResolver.Filter.ParcelType, which FilterCreator peeks
 * at to pick the filter kind.
 */
package com.samsung.android.sdk.healthdata;

// Referenced classes of package com.samsung.android.sdk.healthdata:
//            HealthDataResolver

final class ParcelTypeCreator
    implements android.os.Parcelable.Creator
{

    ParcelTypeCreator()
    {
    }

    @Override
    public final Object createFromParcel(android.os.Parcel parcel)
    {
        // The int is used as an ordinal index, e.g. 0 gives the first constant. A value outside
        // the enum's range throws ArrayIndexOutOfBoundsException.
        return com.samsung.android.sdk.healthdata.HealthDataResolver.Filter.ParcelType.values()[parcel.readInt()];
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new com.samsung.android.sdk.healthdata.HealthDataResolver.Filter.ParcelType[i];
    }
}
