/*
 * Contract for adding one HealthData item, or a list of them, to a pending insert.
 */
package com.samsung.android.sdk.healthdata;

import java.util.List;

public abstract interface InsertRequest
{

    public abstract void addHealthData(HealthData healthData);

    public abstract void addHealthData(List<HealthData> list);
}
