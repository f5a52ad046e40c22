package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.google.gson.annotations.SerializedName;

/**
 * A free-text message from an internal state consistency check.
 */
public class StateCheckJSON extends JSONHelperBase
{
    @SerializedName("Message")
    private String m_message;

    public StateCheckJSON(String message)
    {
        m_message = message;
    }
}
