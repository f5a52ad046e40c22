/*
 * Stand-in for the Samsung Health SDK's connection error result in the form the SDK copy's store
 * code makes it (ConnectionCheckTask, StoreServiceConnection): a HealthConnectionErrorResult, as
 * the app's listeners receive it.
 */
package com.samsung.android.sdk.healthdata;

import android.content.pm.PackageManager;

public class ConnectionResult2 extends HealthConnectionErrorResult
{
    public ConnectionResult2(int errorCode, boolean hasResolution)
    {
        super(errorCode, hasResolution);
    }

    /**
     * The real SDK keeps it to start the resolution (install, update, enable Samsung Health); no
     * resolution is started on this host, so it is not kept.
     */
    public void setPackageManager(PackageManager packageManager)
    {
    }
}
