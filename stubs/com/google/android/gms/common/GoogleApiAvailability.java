/*
 * Stand-in for Google Play services' GoogleApiAvailability (the host part of Play services is not
 * on these machines): this host counts as a phone with Play services installed and up to date.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability
{
    private static final GoogleApiAvailability s_instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance()
    {
        return s_instance;
    }

    /**
     * Always ConnectionResult.SUCCESS on this host.
     */
    public int isGooglePlayServicesAvailable(Context context)
    {
        return ConnectionResult.SUCCESS;
    }

    /**
     * A plain dialog naming the error code; the real one offers to install or update Play
     * services. The request code is unused, as no resolution activity is started.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode)
    {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services is not available (error " + errorCode + ").")
                .create();
    }
}
