/*
 * Snapshots a transmitter battery reading by copying static and dynamic voltage, resistance,
 * runtime in days and temperature from the battery model into integer fields under short JSON
 * keys.
 */
package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.fendaria.cgm.model.TransmitterBattery;
import com.google.gson.annotations.SerializedName;

public class TransmitterBatteryStatusJSON extends JSONHelperBase
{
    /**
     * SV and DV hold the static and dynamic voltage respectively.
     */
    @SerializedName("SV")
    private int m_sv;

    @SerializedName("DV")
    private int m_dv;

    @SerializedName("Resistance")
    private int m_resistance;

    @SerializedName("Runtime")
    private int m_runtime;

    @SerializedName("Temp")
    private int m_temp;

    public TransmitterBatteryStatusJSON(TransmitterBattery batteryStatus)
    {
        m_sv = batteryStatus.getStaticVoltage();
        m_dv = batteryStatus.getDynamicVoltage();
        m_resistance = batteryStatus.getResistance();
        m_runtime = batteryStatus.getRunTimeDays();
        m_temp = batteryStatus.getTemperature();
    }
}
