package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.fendaria.cgm.model.DisplayGlucose;
import com.fendaria.cgm.model.enums.TrendArrow;
import com.google.gson.annotations.SerializedName;

/**
 * The glucose shown in the quick glance notification. Uses the EGV Value and Trend Arrow keys of
 * EGVCircleUpdateJSON.
 */
public class QuickGlanceUpdateJSON extends JSONHelperBase
{
    @SerializedName("State")
    private String m_state = "Quick Glance";

    @SerializedName("EGV Value")
    private int m_egvValue;

    @SerializedName("Trend Arrow")
    private String m_trendArrow;

    public QuickGlanceUpdateJSON(DisplayGlucose glucose)
    {
        // glucose must be non-null. The notification is also refreshed without a reading, so a
        // missing trend arrow is left out rather than failing.
        m_egvValue = glucose.getEgv();
        TrendArrow trendArrow = glucose.getTrendArrow();
        m_trendArrow = trendArrow == null ? null : trendArrow.toString();
    }
}
