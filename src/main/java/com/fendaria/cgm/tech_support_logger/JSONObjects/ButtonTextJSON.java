package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.google.gson.annotations.SerializedName;

/**
 * The text of the button the user tapped.
 */
public class ButtonTextJSON extends JSONHelperBase
{
    @SerializedName("ButtonText")
    private String m_buttonText;

    public ButtonTextJSON(String buttonText)
    {
        m_buttonText = buttonText;
    }
}
