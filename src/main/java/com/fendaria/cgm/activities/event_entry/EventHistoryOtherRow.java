/*
 * Holds the text and view ID for a non-event row, such as the no-events note or the footer, which
 * the adapter reads when binding.
 */
package com.fendaria.cgm.activities.event_entry;

public class EventHistoryOtherRow
{
    private String m_text;
    private int m_appiumID;
    public EventHistoryOtherRow(String text, int appiumID)
    {
        m_text = text;
        m_appiumID = appiumID;
    }

    public String getText()
    {
        return m_text;
    }

    public int getAppiumID()
    {
        return m_appiumID;
    }
}
