/*
 * Stand-in for Google Play services' DataMapItem (the host part of Play services is not on these
 * machines): a data item read as a DataMap.
 */
package com.google.android.gms.wearable;

public class DataMapItem
{
    private final DataMap m_dataMap;

    private DataMapItem(DataMap dataMap)
    {
        m_dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem dataItem)
    {
        return new DataMapItem(DataMap.fromByteArray(dataItem.getData()));
    }

    public DataMap getDataMap()
    {
        return m_dataMap;
    }
}
