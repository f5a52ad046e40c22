/*
 * Stand-in for Google Play services' DataEvent (the host part of Play services is not on these
 * machines): a change of one data item.
 */
package com.google.android.gms.wearable;

public interface DataEvent
{
    int TYPE_CHANGED = 1;

    int getType();

    DataItem getDataItem();
}
