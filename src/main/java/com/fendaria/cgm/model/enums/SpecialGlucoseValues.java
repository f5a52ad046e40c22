/*
 * Pairs each special glucose status with a fixed int code, which getValue returns.
 */
package com.fendaria.cgm.model.enums;

public enum SpecialGlucoseValues
{
    None(0x0),
    SensorNotActive(0x1),
    NoAntenna(0x3),
    SensorOutOfCal(0x5),
    CountsAberration(0x6),
    AbsoluteAberration(0x9),
    PowerAberration(0xa),
    RFBadStatus(0xc),
    PredictedEgvUnavailable(0xd);

    /**
     * Plain int bounds kept on the enum type; no constant's code is derived from them.
     */
    public static final int HighestValidGlucoseValue = 401;
    public static final int LowestValidGlucoseValue = 39;

    private final int m_value;

    private SpecialGlucoseValues(int value)
    {
        m_value = value;
    }

    public final int getValue()
    {
        return m_value;
    }
}
