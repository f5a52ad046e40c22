/*
 * Rebuilds a HealthDataResolver.AggregateResult from a Parcel through its package-level Parcel
 * constructor, and makes arrays of that type, so aggregate results can cross process boundaries.
 */
package com.samsung.android.sdk.healthdata;

// Referenced classes of package com.samsung.android.sdk.healthdata:
//            HealthDataResolver

final class AggregateResultCreator
    implements android.os.Parcelable.Creator
{

    AggregateResultCreator()
    {
    }

    @Override
    public final Object createFromParcel(android.os.Parcel parcel)
    {
        return new com.samsung.android.sdk.healthdata.HealthDataResolver.AggregateResult(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new com.samsung.android.sdk.healthdata.HealthDataResolver.AggregateResult[i];
    }
}
