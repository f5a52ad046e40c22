package com.fendaria.cgm.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the screens whether the phone has a network connection before they load web pages or call
 * the web services.
 */
public final class NetworkUtil
{
    private NetworkUtil()
    {
        // utility class
    }

    /**
     * True when the active network is connected or connecting. No active network, or no
     * connectivity service, counts as unavailable.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
        {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
