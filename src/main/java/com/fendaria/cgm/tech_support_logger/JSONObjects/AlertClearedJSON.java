package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.fendaria.cgm.model.enums.AlertKind;
import com.google.gson.annotations.SerializedName;

/**
 * Names the alert that was cleared without being acknowledged.
 */
public class AlertClearedJSON extends JSONHelperBase
{
    @SerializedName("Name")
    private String m_name;

    public AlertClearedJSON(AlertKind alertKind)
    {
        // alertKind must be non-null; only its text is stored.
        m_name = alertKind.toString();
    }
}
