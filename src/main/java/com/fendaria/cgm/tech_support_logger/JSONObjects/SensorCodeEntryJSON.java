/*
 * Records how a sensor code was entered, tagging it with a fixed Version of "1.0" and an entry
 * type chosen from which arguments are present.
 */
package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.google.gson.annotations.SerializedName;

public class SensorCodeEntryJSON extends JSONHelperBase
{
    enum SensorCodeEntryType
    {
        Manual,
        Barcode
    }

    @SerializedName("Version")
    private String m_version = "1.0";

    @SerializedName("SensorCode")
    private String m_sensorCode;

    @SerializedName("SensorLot")
    private String m_sensorLot;

    @SerializedName("SensorId")
    private String m_sensorID;

    @SerializedName("EntryType")
    private SensorCodeEntryType m_entryType;

    public SensorCodeEntryJSON(String sensorCode, String sensorLot, String sensorID)
    {
        m_sensorCode = sensorCode;

        // Barcode is chosen only when lot and ID are both non-null. Otherwise the entry is Manual
        // and a lone lot or ID is dropped; for example, lot "A" with a null ID logs just the code.
        if(sensorLot != null && sensorID != null)
        {
            m_sensorLot = sensorLot;
            m_sensorID = sensorID;
            m_entryType = SensorCodeEntryType.Barcode;
        }
        else
        {
            m_entryType = SensorCodeEntryType.Manual;
        }
    }
}
