/*
 * Stand-in for Google Play services' DataEventBuffer (the host part of Play services is not on
 * these machines): the data events handed to a DataListener in one call.
 */
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent>
{
    private final List<DataEvent> m_events;

    public DataEventBuffer(List<DataEvent> events)
    {
        m_events = new ArrayList<>(events);
    }

    @Override
    public Iterator<DataEvent> iterator()
    {
        return m_events.iterator();
    }
}
