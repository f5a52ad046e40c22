/*
 * Recreates HealthData objects from a Parcel via HealthData's package-level Parcel constructor and
 * allocates HealthData arrays.
 */
package com.samsung.android.sdk.healthdata;

// Referenced classes of package com.samsung.android.sdk.healthdata:
//            HealthData

final class HealthDataCreator
    implements android.os.Parcelable.Creator
{

    HealthDataCreator()
    {
    }

    @Override
    public final Object createFromParcel(android.os.Parcel parcel)
    {
        return new HealthData(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new HealthData[i];
    }
}
