package com.fendaria.cgm.model;

/**
 * Builder for the {@link SensorCodeInfo} class which returns a {@link SensorCodeInfo}
 * object when {@link #build} is called.
 */
public class SensorCodeInfo$Builder
{

    private String m_sensorCode;

    public SensorCodeInfo$Builder setSensorCode(String sensorCode)
    {
        m_sensorCode = sensorCode;
        return this;
    }

    public SensorCodeInfo$Builder setSensorCode(SensorCode sensorCode)
    {
        // Keeps only the code string, not the SensorCode object passed in.
        m_sensorCode = sensorCode.getSensorCode();
        return this;
    }

    public SensorCodeInfo build()
    {

        // No check is made here, so a builder with no code produces a record with a null code.
        return new SensorCodeInfo(m_sensorCode);
    }
}
