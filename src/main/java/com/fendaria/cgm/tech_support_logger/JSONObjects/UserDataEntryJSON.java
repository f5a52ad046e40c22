package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.google.gson.annotations.SerializedName;

/**
 * What kind of data the user entered or scanned, and the value itself.
 */
public class UserDataEntryJSON extends JSONHelperBase
{
    @SerializedName("EntryType")
    private String m_entryType;

    @SerializedName("Data")
    private String m_data;

    public UserDataEntryJSON(String entryType, String data)
    {
        m_entryType = entryType;
        m_data = data;
    }
}
