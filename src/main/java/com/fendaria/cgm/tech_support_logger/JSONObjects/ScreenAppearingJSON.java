/*
 * Logs a screen being entered: Transition is fixed to "Entering", and the screen name and hint are
 * stored unchecked as given.
 */
package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.google.gson.annotations.SerializedName;

public class ScreenAppearingJSON extends JSONHelperBase
{
    @SerializedName("Transition")
    private String m_transition = "Entering";

    @SerializedName("ScreenName")
    private String m_screenName;

    @SerializedName("ScreenHint")
    private String m_screenHint;

    public ScreenAppearingJSON(String screenName, String screenHint)
    {
        m_screenName = screenName;
        m_screenHint = screenHint;
    }
}
