/*
 * Stand-in for Google Play services' Wearable (com.google.android.gms.wearable; the host part of
 * Play services is not on these machines): the data layer of a phone with no watch paired. No node
 * is ever connected and no data event arrives; the data items the app puts are kept in memory, in
 * order, where a run can read them (getPutDataRequests).
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

import java.util.List;

public final class Wearable
{
    private static final PhoneDataLayer s_dataLayer = new PhoneDataLayer();

    public static final Api API = new Api();

    public static final DataApi DataApi = s_dataLayer;

    public static final NodeApi NodeApi = s_dataLayer;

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
}
