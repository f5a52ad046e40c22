package com.fendaria.cgm.model.enums;

/**
 * Trend rates that stand for a state instead of a rate. The database takes no NaN, so a rate that
 * could not be computed is stored as a value no transmitter rate reaches.
 */
public enum SpecialTrendRateValues
{
    NotComputable(127.0);

    private final double m_value;

    private SpecialTrendRateValues(double value)
    {
        m_value = value;
    }

    public final double getValue()
    {
        return m_value;
    }
}
