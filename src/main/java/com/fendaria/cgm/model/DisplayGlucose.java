package com.fendaria.cgm.model;

import com.fendaria.cgm.model.enums.EGVDisplayState;
import com.fendaria.cgm.model.enums.SpecialGlucoseValues;
import com.fendaria.cgm.model.enums.TrendArrow;
import com.fendaria.cgm.time.SystemTime;

/**
 * What the screens show for the current glucose: the value, the predicted value, the trend arrow
 * and the state that decides which of them can be shown.
 */
public class DisplayGlucose
{
    private final int m_egv;
    private final int m_predictiveEgv;
    private final TrendArrow m_trendArrow;
    private final EGVDisplayState m_displayState;
    private final SystemTime m_sessionStartTime;

    public DisplayGlucose(int egv, int predictiveEgv, TrendArrow trendArrow, EGVDisplayState displayState, SystemTime sessionStartTime)
    {
        m_egv = egv;
        m_predictiveEgv = predictiveEgv;
        m_trendArrow = trendArrow;
        m_displayState = displayState;
        m_sessionStartTime = sessionStartTime;
    }

    /**
     * A state with no glucose to show and no known session start.
     */
    public DisplayGlucose(EGVDisplayState displayState)
    {
        this(SpecialGlucoseValues.SensorNotActive.getValue(), SpecialGlucoseValues.PredictedEgvUnavailable.getValue(),
             TrendArrow.NotComputable, displayState, null);
    }

    public static DisplayGlucose createDisplayGlucoseForBluetoothOff()
    {
        return new DisplayGlucose(EGVDisplayState.BluetoothOff);
    }

    public int getEgv()
    {
        return m_egv;
    }

    public int getPredictiveEgv()
    {
        return m_predictiveEgv;
    }

    public TrendArrow getTrendArrow()
    {
        return m_trendArrow;
    }

    public EGVDisplayState getDisplayState()
    {
        return m_displayState;
    }

    public SystemTime getSessionStartTime()
    {
        return m_sessionStartTime;
    }
}
