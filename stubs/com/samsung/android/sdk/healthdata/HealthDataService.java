/*
 * Stand-in for the Samsung Health SDK's HealthDataService (the SDK's jar is not on these machines):
 * initializes the SDK for an application context. Nothing needs setting up on this host.
 */
package com.samsung.android.sdk.healthdata;

import android.content.Context;

public class HealthDataService
{
    /**
     * Throws IllegalArgumentException for a null context, as the SDK does.
     */
    public void initialize(Context context)
    {
        if (context == null)
        {
            throw new IllegalArgumentException("context is null");
        }
    }
}
