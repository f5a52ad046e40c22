/*
 * Stand-in for Google Play services' PutDataMapRequest (the host part of Play services is not on
 * these machines): a DataMap to fill, then put under a path.
 */
package com.google.android.gms.wearable;

public class PutDataMapRequest
{
    private final String m_path;
    private final DataMap m_dataMap = new DataMap();

    private PutDataMapRequest(String path)
    {
        m_path = path;
    }

    public static PutDataMapRequest create(String path)
    {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap()
    {
        return m_dataMap;
    }

    /**
     * Takes the map's values as they are now; later changes to the map do not reach the request.
     */
    public PutDataRequest asPutDataRequest()
    {
        return new PutDataRequest(m_path, m_dataMap.toByteArray());
    }
}
