/*
 * Database row holding one sensor code string, created through its Builder. Each getSensorCode
 * call returns a new SensorCode. Two rows are equal when their codes match and their record IDs
 * match, with two null IDs counting as equal.
 */
package com.fendaria.cgm.model;

/**
 * A container that holds the sensor code information.
 */
public class SensorCodeInfo
{

    @DatabasePrimaryKey
    @DatabaseColumn("record_id")
    private Integer m_recordId;

    @DatabaseColumn("sensor_code")
    private String m_sensorCode;

    /**
     * NOTE: For internal use by the database only!
     */
    private SensorCodeInfo() { }

    /*package*/ SensorCodeInfo(String sensorCode)
    {
        m_sensorCode = sensorCode;
    }

    public SensorCode getSensorCode()
    {
        return new SensorCode(m_sensorCode);
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof SensorCodeInfo))
        {
            return false;
        }
        SensorCodeInfo info = (SensorCodeInfo) o;
        if (info.m_recordId == null)
        {
            // When the other ID is null, this one must also be null; this branch avoids calling
            // equals on a null ID.
            return m_recordId == null && info.m_sensorCode.equals(m_sensorCode);
        }
        else
        {
            return info.m_recordId.equals(m_recordId) && info.m_sensorCode.equals(m_sensorCode);
        }
    }

    @Override
    public int hashCode()
    {
        // A null record ID contributes 17, so an unsaved row whose code hashes to h gives 37*17+h
        // = 629+h.
        return 37 * (m_recordId != null ? m_recordId.hashCode() : 17) + m_sensorCode.hashCode();
    }

    @Override
    public String toString()
    {
        return "Record Id:" + m_recordId + "\n" +
              "SensorCode: " + m_sensorCode;
    }

    /**
     * Builder for the {@link SensorCodeInfo} class which returns a {@link SensorCodeInfo}
     * object when {@link #build} is called.
     */
    public static class Builder
    {

        private String m_sensorCode;

        public Builder setSensorCode(String sensorCode)
        {
            m_sensorCode = sensorCode;
            return this;
        }

        public Builder setSensorCode(SensorCode sensorCode)
        {
            m_sensorCode = sensorCode.getSensorCode();
            return this;
        }

        public SensorCodeInfo build()
        {

            // A code that was never set is passed through as null.
            return new SensorCodeInfo(m_sensorCode);
        }
    }
}
