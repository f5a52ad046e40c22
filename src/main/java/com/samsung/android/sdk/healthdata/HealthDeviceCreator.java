package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds HealthDevice objects from a Parcel during Parcelable unmarshalling.
 */
final class HealthDeviceCreator implements Parcelable.Creator<HealthDevice> {
    @Override
    public final HealthDevice[] newArray(int size) {
        return new HealthDevice[size];
    }

    @Override
    public final HealthDevice createFromParcel(Parcel parcel) {
        return new HealthDevice(parcel);
    }
}
