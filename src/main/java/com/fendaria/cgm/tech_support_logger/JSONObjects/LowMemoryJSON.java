package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.google.gson.annotations.SerializedName;

/**
 * The memory value reported with a low memory event, stored as given. Callers currently pass the
 * trim level, not a size in MB.
 */
public class LowMemoryJSON extends JSONHelperBase
{
    @SerializedName("FreeMemory")
    private int m_freeMemory;

    public LowMemoryJSON(int freeMemory)
    {
        m_freeMemory = freeMemory;
    }
}
