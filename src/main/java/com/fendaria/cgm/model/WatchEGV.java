package com.fendaria.cgm.model;

import com.fendaria.cgm.model.enums.TrendArrow;

/**
 * Holds one reading with no validation. WatchData drops readings whose value is outside 39 to 401.
 */
public class WatchEGV
{
    private long       m_time;
    private TrendArrow m_trend;
    private int        m_value;
    private int        m_pValue;
    
    public WatchEGV(long time, TrendArrow trend, int value, int pValue)
    {
        m_time = time;
        m_trend = trend;
        m_value = value;
        m_pValue = pValue;
    }
    
    /**
     * Get the Trend Arrow (e.g. DoubleUp)
     */
    public TrendArrow getTrendArrow()
    {
        return m_trend;
    }
    
    /**
     * Get the GlucoseValue (e.g. 123)
     */
    public int getGlucoseValue()
    {
        return m_value;
    }
    
    /**
     * Get the Predictive Glucose Value (e.g. 234)
     */
    public int getPredictiveGlucoseValue()
    {
        return m_pValue;
    }
    
    /**
     * Get the Unix Timestamp (Seconds since Jan. 1 1970)
     */
    public long getUnixTimestamp()
    {
        return m_time;
    }
    
    @Override
    public String toString()
    {
        return GsonFactory.get().toJson(this);
    }
}
