/*
 * Pairs a label with a drawable resource ID for one row of the event-type picker; toString returns
 * the label, which ArrayAdapter shows as the row text.
 */
package com.fendaria.cgm.activities.event_entry;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

class EventEntryItem
{
    private final int m_eventIcon;
    private final String m_eventText;

    public EventEntryItem(String event, Integer drawable)
    {
        m_eventText = event;
        m_eventIcon = drawable;
    }

    @DrawableRes
    public int getEventIcon()
    {
        return m_eventIcon;
    }

    @NonNull
    @Override
    public String toString()
    {
        return m_eventText;
    }
}
