/*
 * Logs a dialog coming on screen: the Transition key is always "Entering Alert" and only the
 * displayed text varies.
 */
package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.google.gson.annotations.SerializedName;

public class DialogAppearingJSON extends JSONHelperBase
{
    @SerializedName("Transition")
    private String m_transition = "Entering Alert";

    @SerializedName("DisplayedText")
    private String m_displayedText;

    public DialogAppearingJSON(String displayedText)
    {
        m_displayedText = displayedText;
    }
}
