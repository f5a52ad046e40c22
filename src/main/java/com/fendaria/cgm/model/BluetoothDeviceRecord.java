package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;

/**
 * What the app knows about the Bluetooth side of its transmitter: the transmitter id, the device
 * address, the advertising interval and the app authentication keys with the time they were made.
 * A record built before any connection has only the time and the transmitter id. Instances come
 * from the {@link Builder}.
 */
public class BluetoothDeviceRecord
{
    @DatabasePrimaryKey
    @DatabaseColumn("record_id")
    private Integer m_recordID;

    @DatabaseColumn("record_system_time")
    private SystemTime m_recordSystemTime;

    @DatabaseColumn("transmitter_id")
    private TransmitterId m_transmitterId;

    @DatabaseColumn("device_address")
    private String m_deviceAddress;

    @DatabaseColumn("operating_interval_ms")
    private long m_operatingIntervalMs;

    @DatabaseColumn("app_authentication_primary_key")
    private String m_appAuthenticationPrimaryKey;

    @DatabaseColumn("app_authentication_secondary_key")
    private String m_appAuthenticationSecondaryKey;

    @DatabaseColumn("app_authentication_timestamp")
    private SystemTime m_appAuthenticationTimestamp;

    /**
     * <p>For internal use by the database only !</p>
     */
    private BluetoothDeviceRecord()
    {
    }

    public SystemTime getRecordSystemTime()
    {
        return m_recordSystemTime;
    }

    public TransmitterId getTransmitterId()
    {
        return m_transmitterId;
    }

    public String getDeviceAddress()
    {
        return m_deviceAddress;
    }

    public long getOperatingIntervalMs()
    {
        return m_operatingIntervalMs;
    }

    public String getAppAuthenticationPrimaryKey()
    {
        return m_appAuthenticationPrimaryKey;
    }

    public String getAppAuthenticationSecondaryKey()
    {
        return m_appAuthenticationSecondaryKey;
    }

    public SystemTime getAppAuthenticationTimestamp()
    {
        return m_appAuthenticationTimestamp;
    }

    /**
     * True once a connection has given the record a device address.
     */
    public boolean isDetailsAvailable()
    {
        return m_deviceAddress != null;
    }

    /**
     * Compares everything but the record ID and the record time, so a record made again for an
     * unchanged device matches the stored one. A null record never matches.
     */
    public boolean contentEquals(BluetoothDeviceRecord other)
    {
        if (other == null)
        {
            return false;
        }

        return m_operatingIntervalMs == other.m_operatingIntervalMs
            && objectsEqual(m_transmitterId, other.m_transmitterId)
            && objectsEqual(m_deviceAddress, other.m_deviceAddress)
            && objectsEqual(m_appAuthenticationPrimaryKey, other.m_appAuthenticationPrimaryKey)
            && objectsEqual(m_appAuthenticationSecondaryKey, other.m_appAuthenticationSecondaryKey)
            && secondsOf(m_appAuthenticationTimestamp) == secondsOf(other.m_appAuthenticationTimestamp);
    }

    private static boolean objectsEqual(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * A null time is not written, and the database reads the empty column back as 0 seconds, so
     * null counts as 0 here. Otherwise a record without keys would never match its stored copy.
     */
    private static long secondsOf(SystemTime time)
    {
        return time == null ? 0L : time.getTimeInSeconds();
    }

    @Override
    public String toString()
    {
        // The authentication keys are left out on purpose.
        return "{" +
                "recordID=" + m_recordID +
                ", recordSystemTime=" + m_recordSystemTime +
                ", transmitterId=" + m_transmitterId +
                ", deviceAddress='" + m_deviceAddress + '\'' +
                ", operatingIntervalMs=" + m_operatingIntervalMs +
                ", appAuthenticationTimestamp=" + m_appAuthenticationTimestamp +
                '}';
    }

    /**
     * Builds a {@link BluetoothDeviceRecord}, either empty or starting from an existing record. The
     * record time left unset is Unknown; everything else defaults to null or 0.
     */
    public static class Builder
    {
        private SystemTime m_recordSystemTime = SystemTime.Unknown;
        private TransmitterId m_transmitterId;
        private String m_deviceAddress;
        private long m_operatingIntervalMs;
        private String m_appAuthenticationPrimaryKey;
        private String m_appAuthenticationSecondaryKey;
        private SystemTime m_appAuthenticationTimestamp;

        public Builder()
        {
        }

        /**
         * Copies every value but the record ID, so the built record is stored as a new row.
         */
        public Builder(BluetoothDeviceRecord record)
        {
            m_recordSystemTime = record.m_recordSystemTime;
            m_transmitterId = record.m_transmitterId;
            m_deviceAddress = record.m_deviceAddress;
            m_operatingIntervalMs = record.m_operatingIntervalMs;
            m_appAuthenticationPrimaryKey = record.m_appAuthenticationPrimaryKey;
            m_appAuthenticationSecondaryKey = record.m_appAuthenticationSecondaryKey;
            m_appAuthenticationTimestamp = record.m_appAuthenticationTimestamp;
        }

        public Builder setRecordSystemTime(SystemTime recordSystemTime)
        {
            m_recordSystemTime = recordSystemTime;
            return this;
        }

        public Builder setTransmitterId(TransmitterId transmitterId)
        {
            m_transmitterId = transmitterId;
            return this;
        }

        public Builder setDeviceAddress(String deviceAddress)
        {
            m_deviceAddress = deviceAddress;
            return this;
        }

        public Builder setOperatingIntervalMs(long operatingIntervalMs)
        {
            m_operatingIntervalMs = operatingIntervalMs;
            return this;
        }

        public Builder setAppAuthenticationPrimaryKey(String appAuthenticationPrimaryKey)
        {
            m_appAuthenticationPrimaryKey = appAuthenticationPrimaryKey;
            return this;
        }

        public Builder setAppAuthenticationSecondaryKey(String appAuthenticationSecondaryKey)
        {
            m_appAuthenticationSecondaryKey = appAuthenticationSecondaryKey;
            return this;
        }

        public Builder setAppAuthenticationTimestamp(SystemTime appAuthenticationTimestamp)
        {
            m_appAuthenticationTimestamp = appAuthenticationTimestamp;
            return this;
        }

        public BluetoothDeviceRecord build()
        {
            BluetoothDeviceRecord record = new BluetoothDeviceRecord();
            record.m_recordSystemTime = m_recordSystemTime;
            record.m_transmitterId = m_transmitterId;
            record.m_deviceAddress = m_deviceAddress;
            record.m_operatingIntervalMs = m_operatingIntervalMs;
            record.m_appAuthenticationPrimaryKey = m_appAuthenticationPrimaryKey;
            record.m_appAuthenticationSecondaryKey = m_appAuthenticationSecondaryKey;
            record.m_appAuthenticationTimestamp = m_appAuthenticationTimestamp;
            return record;
        }
    }
}
