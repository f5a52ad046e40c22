/*
 * Stand-in for Google Play services' PutDataRequest (the host part of Play services is not on these
 * machines): the path and bytes of a data item to put. Read the bytes back with
 * DataMap.fromByteArray.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest
{
    private final Uri m_uri;
    private final byte[] m_data;

    PutDataRequest(String path, byte[] data)
    {
        m_uri = new Uri.Builder().scheme("wear").path(path).build();
        m_data = data;
    }

    public Uri getUri()
    {
        return m_uri;
    }

    public byte[] getData()
    {
        return m_data.clone();
    }
}
