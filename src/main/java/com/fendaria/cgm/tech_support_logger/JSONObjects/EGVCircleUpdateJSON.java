/*
 * Records an EGV circle update: the State key is always "EGV Circle", the value and trend arrow
 * are read from the glucose object, and the indicator list is kept as passed.
 */
package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.fendaria.cgm.model.DisplayGlucose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EGVCircleUpdateJSON extends JSONHelperBase
{
    @SerializedName("State")
    private String m_state = "EGV Circle";

    /**
     * These JSON key names contain spaces, unlike the keys of the other records.
     */
    @SerializedName("EGV Value")
    private int m_egvValue;

    @SerializedName("Trend Arrow")
    private String m_trendArrow;

    @SerializedName("Indicators")
    private List<String> m_indicators;

    public EGVCircleUpdateJSON(DisplayGlucose glucose, List<String> indicators)
    {
        m_egvValue = glucose.getEgv();
        m_trendArrow = glucose.getTrendArrow().toString();
        // The list is assigned by reference, so changes the caller makes before serialization show
        // up in the output.
        m_indicators = indicators;
    }
}
