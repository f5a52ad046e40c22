/*
 * Logs a dialog leaving the screen with the fixed Transition "Leaving Alert", together with the
 * text it showed and how long it stayed, both stored as passed in.
 */
package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.google.gson.annotations.SerializedName;

public class DialogDisappearingJSON extends JSONHelperBase
{
    @SerializedName("Transition")
    private String m_transition = "Leaving Alert";

    @SerializedName("Duration")
    private long m_duration;

    @SerializedName("DisplayedText")
    private String m_displayedText;

    public DialogDisappearingJSON(String displayedText, long duration)
    {
        m_duration = duration;
        m_displayedText = displayedText;
    }
}
