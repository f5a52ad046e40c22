package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds PermissionResult objects from a Parcel so they can cross process boundaries in
 * Parcelable form.
 */
final class PermissionResultCreator implements Parcelable.Creator<HealthPermissionManager.PermissionResult> {
    @Override
    public final HealthPermissionManager.PermissionResult[] newArray(int size) {
        return new HealthPermissionManager.PermissionResult[size];
    }

    @Override
    public final HealthPermissionManager.PermissionResult createFromParcel(Parcel parcel) {
        return new HealthPermissionManager.PermissionResult(parcel);
    }
}
