/*
 * Holds a date label and an int ID for one header row of the event history list, both fixed at
 * construction.
 */
package com.fendaria.cgm.activities.event_entry;

public class EventHistoryDateHeader
{
    private String m_date;
    private int m_appiumID;

    public EventHistoryDateHeader(String date, int appiumID)
    {
        m_date = date;
        m_appiumID = appiumID;
    }

    public String getDate()
    {
        return m_date;
    }

    public int getAppiumID()
    {
        return m_appiumID;
    }
}
