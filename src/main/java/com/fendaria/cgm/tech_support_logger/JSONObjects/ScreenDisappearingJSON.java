/*
 * Logs a screen being left. It mirrors the entering record, but Transition is fixed to "Leaving"
 * and a Duration value is added; the name, hint and duration are stored exactly as passed.
 */
package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.google.gson.annotations.SerializedName;

public class ScreenDisappearingJSON extends JSONHelperBase
{
    @SerializedName("Transition")
    private String m_transition = "Leaving";

    @SerializedName("ScreenName")
    private String m_screenName;

    @SerializedName("ScreenHint")
    private String m_screenHint;

    @SerializedName("Duration")
    private long m_duration;

    public ScreenDisappearingJSON(String screenName, String screenHint, long duration)
    {
        m_screenName = screenName;
        m_screenHint = screenHint;
        m_duration = duration;
    }
}
