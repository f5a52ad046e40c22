/*
 * An immutable set of five integer battery readings from the transmitter. The @SerializedName
 * annotations give Gson short JSON keys in place of the field names.
 */
package com.fendaria.cgm.model;

import com.google.gson.annotations.SerializedName;

public class TransmitterBattery
{
  /**
   * Gson reads and writes this field under "SV"; the other fields map the same way to "DV",
   * "Temp", "Res" and "Runtime".
   */
  @SerializedName("SV")
  private final int m_staticVoltage;

  @SerializedName("DV")
  private final int m_dynamicVoltage;

  @SerializedName("Temp")
  private final int m_temperature;

  @SerializedName("Res")
  private final int m_resistance;

  @SerializedName("Runtime")
  private final int m_runTimeDays;

  public TransmitterBattery(int staticVoltage, int dynamicVoltage, int temperature, int resistance, int runTimeDays)
  {
    m_staticVoltage = staticVoltage;
    m_dynamicVoltage = dynamicVoltage;
    m_temperature = temperature;
    m_resistance = resistance;
    m_runTimeDays = runTimeDays;
  }

  public int getStaticVoltage()
  {
    return m_staticVoltage;
  }

  public int getDynamicVoltage()
  {
    return m_dynamicVoltage;
  }

  public int getTemperature()
  {
    return m_temperature;
  }

  public int getResistance()
  {
    return m_resistance;
  }

  public int getRunTimeDays()
  {
    return m_runTimeDays;
  }
}
