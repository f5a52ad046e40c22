package com.fendaria.cgm.tx.message;

import java.nio.ByteBuffer;

/**
 * The transmitter's answer to a battery status request: its voltages at rest and under load, the
 * battery resistance, the run time in days and the temperature.
 */
public final class TxBatteryStatusResponse
{
    private final byte m_transmitterStatusCode;
    private final int m_staticVoltage;
    private final int m_dynamicVoltage;
    private final int m_batteryResistance;
    private final int m_runTime;
    private final int m_temperature;

    /**
     * Layout, 12 bytes: code 1, status 1, static voltage 2, dynamic voltage 2, resistance 2, run
     * time 1, temperature 1, CRC 2. The tree records no other layout for fusion mode, so both modes
     * are read the same way.
     */
    public TxBatteryStatusResponse(byte[] bytes, boolean isFusionMode)
    {
        ByteBuffer buffer = CommandResponse.createAndValidateBuffer(bytes, 12);
        // response code
        buffer.get();
        m_transmitterStatusCode = buffer.get();
        m_staticVoltage = CommandResponse.getUInt16(buffer);
        m_dynamicVoltage = CommandResponse.getUInt16(buffer);
        m_batteryResistance = CommandResponse.getUInt16(buffer);
        m_runTime = CommandResponse.getUInt8(buffer);
        m_temperature = CommandResponse.getUInt8(buffer);
        // CRC, already checked by createAndValidateBuffer
        CommandResponse.getUInt16(buffer);
        CommandResponse.checkNoRemainingBuffer(buffer);
    }

    public final byte getTransmitterStatusCode()
    {
        return m_transmitterStatusCode;
    }

    public final int getStaticVoltage()
    {
        return m_staticVoltage;
    }

    public final int getDynamicVoltage()
    {
        return m_dynamicVoltage;
    }

    public final int getBatteryResistance()
    {
        return m_batteryResistance;
    }

    /**
     * The run time in days.
     */
    public final int getRunTime()
    {
        return m_runTime;
    }

    public final int getTemperature()
    {
        return m_temperature;
    }
}
