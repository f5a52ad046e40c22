/*
 * Rebuilds BaseResult objects from a Parcel and allocates typed arrays of them, so results can be
 * read back as Parcelable values after crossing a Binder call.
 */
package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

final class BaseResultCreator implements Parcelable.Creator<HealthResultHolder.BaseResult> {
    @Override
    public final HealthResultHolder.BaseResult[] newArray(int size) {
        return new HealthResultHolder.BaseResult[size];
    }

    @Override
    public final HealthResultHolder.BaseResult createFromParcel(Parcel parcel) {
        return new HealthResultHolder.BaseResult(parcel);
    }
}
