/*
 * Holds one meter reading: its value, entry type, transmitter ID and timestamps, ready for
 * database storage. The two public constructors differ in where the timestamps come from. One
 * takes a phone time alone and leaves the transmitter time Unknown; the other takes a
 * TransmitterTimeMapping, which supplies both times. Both set the recorded time to the current
 * system time. Equality and hashing cover every stored field except the record ID, which is
 * assigned later through setRecordID.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterTimeMapping;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.model.enums.MeterEntryType;

public class Meter
{
    /**
     * Null until setRecordID is called; getRecordID reports 0 in that case.
     */
    @DatabasePrimaryKey
    @DatabaseColumn("record_id")
    private Integer m_recordID;

    @DatabaseColumn("meter_value")
    private int m_meterValue;

    @DatabaseColumn("meter_entry_type")
    private MeterEntryType m_meterEntryType;

    @DatabaseColumn("transmitter_id")
    private TransmitterId m_transmitterID;

    @DatabaseColumn("system_time_stamp")
    private SystemTime m_systemTimeStamp;

    @DatabaseColumn("transmitter_time_stamp")
    private TransmitterTime m_transmitterTimeStamp;

    @DatabaseColumn("recorded_time_stamp")
    private SystemTime m_recordedTimeStamp;

    /**
     * <p>For internal use only !</p>
     */
    private Meter()
    {
    }

    /**
     * For a reading known only by phone time, so the transmitter timestamp is always
     * TransmitterTime.Unknown.
     */
    public Meter(
            int m_meterValue,
            MeterEntryType m_meterEntryType,
            SystemTime systemTime,
            TransmitterId transmitterId)
    {
        this.m_meterValue = m_meterValue;
        this.m_meterEntryType = m_meterEntryType;
        m_transmitterID = transmitterId;
        m_systemTimeStamp = systemTime;
        m_transmitterTimeStamp = TransmitterTime.Unknown;
        m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
    }

    public Meter(
            int m_meterValue,
            MeterEntryType m_meterEntryType,
            TransmitterTimeMapping transmitterTimeMapping,
            TransmitterId transmitterId)
    {
        this.m_meterValue = m_meterValue;
        this.m_meterEntryType = m_meterEntryType;
        // A null mapping is allowed: both timestamps fall back to their Unknown values instead of
        // being dereferenced.
        if (transmitterTimeMapping != null)
        {
            m_systemTimeStamp = transmitterTimeMapping.getSystemTime();
            m_transmitterTimeStamp = transmitterTimeMapping.getTransmitterTime();
        }
        else
        {
            m_systemTimeStamp = SystemTime.Unknown;
            m_transmitterTimeStamp = TransmitterTime.Unknown;
        }
        m_transmitterID = transmitterId;
        m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
    }

    public int getMeterValue()
    {
        return m_meterValue;
    }

    public MeterEntryType getMeterEntryType()
    {
        return m_meterEntryType;
    }

    /**
     * Returns the system timestamp given at construction, not the recorded time.
     */
    public SystemTime getMeterTimeStamp()
    {
        return m_systemTimeStamp;
    }

    public TransmitterTime getTransmitterTimeStamp()
    {
        return m_transmitterTimeStamp;
    }

    public TransmitterId getTransmitterID()
    {
        return m_transmitterID;
    }

    public SystemTime getRecordedTimeStamp()
    {
        return m_recordedTimeStamp;
    }

    /**
     * A meter that has not been stored yet has no record ID and gives 0.
     */
    public int getRecordID()
    {
        return m_recordID == null ? 0 : m_recordID;
    }

    public void setRecordID(int recordID)
    {
        m_recordID = recordID;
    }

    /**
     * Compares value, entry type, recorded time, system and transmitter timestamps and transmitter
     * ID, but not the record ID, so a stored copy and an unstored copy of a reading can be equal.
     * Because the recorded time is taken at construction, two Meters built from the same inputs
     * match only if their recorded timestamps compare equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        Meter meter = (Meter) o;

        if (m_meterValue != meter.m_meterValue)
        {
            return false;
        }
        if (m_meterEntryType != meter.m_meterEntryType)
        {
            return false;
        }
        if (!m_recordedTimeStamp.equals(meter.m_recordedTimeStamp))
        {
            return false;
        }
        if (!m_systemTimeStamp.equals(meter.m_systemTimeStamp))
        {
            return false;
        }
        if (!m_transmitterID.equals(meter.m_transmitterID))
        {
            return false;
        }
        if (!m_transmitterTimeStamp.equals(meter.m_transmitterTimeStamp))
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Combines the same fields as equals with the usual 31 multiplier and leaves out the
        // record ID, so equal Meters always hash alike.
        int result = m_meterValue;
        result = 31 * result + m_meterEntryType.hashCode();
        result = 31 * result + m_systemTimeStamp.hashCode();
        result = 31 * result + m_transmitterTimeStamp.hashCode();
        result = 31 * result + m_transmitterID.hashCode();
        result = 31 * result + m_recordedTimeStamp.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        return "Meter{" +
                "m_meterValue=" + m_meterValue +
                ", m_meterEntryType=" + m_meterEntryType +
                ", m_systemTimeStamp=" + m_systemTimeStamp +
                ", m_transmitterTimeStamp=" + m_transmitterTimeStamp +
                ", m_transmitterID=" + m_transmitterID +
                ", m_recordedTimeStamp=" + m_recordedTimeStamp +
                '}';
    }
}
