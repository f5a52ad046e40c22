package com.fendaria.cgm.tx.message;

/**
 * The two calibration values that a four-digit sensor code carries to the transmitter in a start
 * session request: its first two digits are M0, its last two Mf.
 */
public final class SensorCode2
{
    private final int m_m0;
    private final int m_mf;

    public SensorCode2(String sensorCode)
    {
        m_m0 = Integer.parseInt(sensorCode.substring(0, 2));
        m_mf = Integer.parseInt(sensorCode.substring(2, 4));
    }

    public int getM0()
    {
        return m_m0;
    }

    public int getMf()
    {
        return m_mf;
    }
}
