/*
 * Stand-in for Google Play services' Wearable (com.google.android.gms.wearable; the host part of
 * Play services is not on these machines): the data layer between the phone and one watch, both
 * in this process (DataLayer). No watch is connected unless the run connects one
 * (setWatchConnected, or -Dstubs.wearable.watch=true); the run marks the watch's code with onWatch.
 * The data items put are kept in memory, in order, where a run can read them (getPutDataRequests).
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

import java.util.List;

public final class Wearable
{
    private static final DataLayer s_dataLayer = new DataLayer();
    private static final ThreadLocal<Boolean> s_onWatch = ThreadLocal.withInitial(() -> false);

    public static final Api API = new Api();

    public static final DataApi DataApi = s_dataLayer;

    public static final NodeApi NodeApi = s_dataLayer;

    static
    {
        reset();
    }

    private Wearable()
    {
    }

    /**
     * Stand-in only: every request put through DataApi.putDataItem so far, oldest first.
     */
    public static List<PutDataRequest> getPutDataRequests()
    {
        return s_dataLayer.getPutDataRequests();
    }

    /**
     * Stand-in only: connects the watch to the phone, or disconnects it.
     */
    public static void setWatchConnected(boolean connected)
    {
        s_dataLayer.setWatchConnected(connected);
    }

    /**
     * Stand-in only: runs the watch's code on this thread; the GoogleApiClients it builds are the
     * watch's.
     */
    public static void onWatch(Runnable watchCode)
    {
        s_onWatch.set(true);
        try
        {
            watchCode.run();
        }
        finally
        {
            s_onWatch.set(false);
        }
    }

    /**
     * Stand-in only: whether the code on this thread is the watch's (see onWatch).
     */
    public static boolean isOnWatch()
    {
        return s_onWatch.get();
    }

    /**
     * Stand-in only: the data layer as a new process finds it: no listener, item or request from
     * before, the watch connected only if -Dstubs.wearable.watch=true.
     */
    public static void reset()
    {
        s_dataLayer.clear();
        s_dataLayer.setWatchConnected(Boolean.getBoolean("stubs.wearable.watch"));
    }
}
