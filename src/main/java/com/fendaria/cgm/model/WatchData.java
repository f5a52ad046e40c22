/*
 * Collects what a watch display needs: recent readings, the reading to show, the graph height,
 * alert levels and flags, a time value and an invalid-message flag. The constructor filters the
 * readings once through isValidGlucose, and the getters then read that filtered list, so
 * isCurrentEGVInFuture looks only at the last valid reading.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.enums.TrendArrow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WatchData
{
    private List<WatchEGV> m_watchEGVs;
    private WatchEGV       m_displayEGV;
    private int            m_trendGraphHeight;
    private int            m_lowAlertLevel;
    private int            m_highAlertLevel;
    private boolean        m_highAlertEnabled;
    private boolean        m_urgentLowSoonAlertEnabled;
    private long           m_time;
    private boolean        m_showInvalidMessage;
    
    public WatchData(List<WatchEGV> watchEGVs, WatchEGV displayEGV, int trendGraphHeight, int lowAlertLevel, int highAlertLevel,
                     boolean highAlertEnabled, boolean isUrgentLowSoonAlertEnabled, long time, boolean showInvalidMessage)
    {
        // A null list becomes empty, and every element is passed to isValidGlucose, so a null
        // element throws NullPointerException here; the display reading is stored without this
        // filtering.
        m_watchEGVs = cleanseInvalidEGVs(watchEGVs == null ? new ArrayList<WatchEGV>() : watchEGVs);
        m_displayEGV = displayEGV;
        m_trendGraphHeight = trendGraphHeight;
        m_lowAlertLevel = lowAlertLevel;
        m_highAlertLevel = highAlertLevel;
        m_highAlertEnabled = highAlertEnabled;
        m_urgentLowSoonAlertEnabled = isUrgentLowSoonAlertEnabled;
        m_time = time;
        m_showInvalidMessage = showInvalidMessage;
    }
    
    /**
     * Returns a new list holding only the entries of the specified list whose glucose values are valid.
     */
    private static List<WatchEGV> cleanseInvalidEGVs(List<WatchEGV> watchEGVs)
    {
        // Keeps the input order and leaves the caller's list unmodified.
        ArrayList<WatchEGV> retList = new ArrayList<WatchEGV>();
        for (int i = 0; i < watchEGVs.size(); i++)
        {
            WatchEGV egv = watchEGVs.get(i);
            if (isValidGlucose(egv))
            {
                retList.add(egv);
            }
        }
        return retList;
    }

    /**
     * Whether the reading's value is a glucose value, 39 to 401 mg/dL; below that it is a sensor state.
     */
    public static boolean isValidGlucose(WatchEGV egv)
    {
        int value = egv.getGlucoseValue();
        // Both bounds are inclusive: 39 and 401 pass, while 38 and 402 are dropped.
        return value >= 39 && value <= 401;
    }
    
    public List<WatchEGV> getEgvs()
    {
        // Returns the internal filtered list itself, so changes made by the caller alter this
        // object.
        return m_watchEGVs;
    }
    
    public int getTrendGraphHeight()
    {
        return m_trendGraphHeight;
    }
    
    public boolean isHighAlertEnabled()
    {
        return m_highAlertEnabled;
    }
    
    public boolean isUrgentLowSoonAlertEnabled()
    {
        return m_urgentLowSoonAlertEnabled;
    }
    
    public int getHighAlertLevel()
    {
        return m_highAlertLevel;
    }
    
    public int getLowAlertLevel()
    {
        return m_lowAlertLevel;
    }
    
    public TrendArrow getTrendArrow()
    {
        WatchEGV egv = getDisplayGlucose();
        // Falls back to TrendArrow.None only when no display reading was given.
        return (egv == null) ? TrendArrow.None : egv.getTrendArrow();
    }
    
    public WatchEGV getDisplayGlucose()
    {
        return m_displayEGV;
    }
    
    public long getTimeOffsetSeconds()
    {
        // Returns the constructor's time argument unchanged.
        return m_time;
    }
    
    public boolean shouldShowInvalidMessage()
    {
        return m_showInvalidMessage;
    }
    
    /**
     * Returns true if the latest egv is more than 1 minute in the future from the system time.
     * Otherwise, or if there is no egv, returns false.
     */
    public boolean isCurrentEGVInFuture()
    {
        if (getEgvs().isEmpty())
        {
            return false;
        }
        WatchEGV egv = getEgvs().get(getEgvs().size() - 1);
        if (egv == null)
        {
            return false;
        }
        long now = SystemTime.getCurrentSystemTime().getTimeInSeconds();
        // Example: with now at 1000 seconds, a reading stamped 1061 counts as in the future and
        // 1060 does not, because the comparison is strictly greater than now plus 60.
        return egv.getUnixTimestamp() > (now + TimeUnit.MINUTES.toSeconds(1));
    }
}
