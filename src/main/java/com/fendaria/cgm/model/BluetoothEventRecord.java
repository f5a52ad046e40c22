package com.fendaria.cgm.model;

import com.fendaria.cgm.model.enums.BluetoothEventType;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterTime;

/**
 * One Bluetooth or transmitter event: when it happened (phone time and elapsed realtime), the
 * transmitter time of the glucose it concerns, its type, and a number and a JSON text as payload.
 * Instances come from the {@link Builder}.
 */
public class BluetoothEventRecord
{
    @DatabasePrimaryKey
    @DatabaseColumn("record_id")
    private Integer m_recordID;

    @DatabaseColumn("record_system_time")
    private SystemTime m_recordSystemTime;

    @DatabaseColumn("record_rtc_time")
    private long m_recordRtcTime;

    @DatabaseColumn("glucose_time")
    private TransmitterTime m_glucoseTime;

    @DatabaseColumn("bluetooth_event_type")
    private BluetoothEventType m_bluetoothEventType;

    @DatabaseColumn("payload_long")
    private long m_payloadLong;

    @DatabaseColumn("payload_string")
    private String m_payloadString;

    /**
     * <p>For internal use by the database only !</p>
     */
    private BluetoothEventRecord()
    {
    }

    public SystemTime getRecordSystemTime()
    {
        return m_recordSystemTime;
    }

    public BluetoothEventType getBluetoothEventType()
    {
        return m_bluetoothEventType;
    }

    /**
     * May be null when the event had no payload object.
     */
    public String getPayloadString()
    {
        return m_payloadString;
    }

    /**
     * Builds a {@link BluetoothEventRecord}. Times left unset are Unknown, the payload number is 0
     * and the payload text is null.
     */
    public static class Builder
    {
        private SystemTime m_recordSystemTime = SystemTime.Unknown;
        private long m_recordRtcTime;
        private TransmitterTime m_glucoseTime = TransmitterTime.Unknown;
        private BluetoothEventType m_bluetoothEventType;
        private long m_payloadLong;
        private String m_payloadString;

        public Builder setRecordSystemTime(SystemTime recordSystemTime)
        {
            m_recordSystemTime = recordSystemTime;
            return this;
        }

        /**
         * @param recordRtcTime milliseconds of elapsed realtime
         */
        public Builder setRecordRtcTime(long recordRtcTime)
        {
            m_recordRtcTime = recordRtcTime;
            return this;
        }

        public Builder setGlucoseTime(TransmitterTime glucoseTime)
        {
            m_glucoseTime = glucoseTime;
            return this;
        }

        public Builder setBluetoothEventType(BluetoothEventType bluetoothEventType)
        {
            m_bluetoothEventType = bluetoothEventType;
            return this;
        }

        public Builder setPayloadLong(long payloadLong)
        {
            m_payloadLong = payloadLong;
            return this;
        }

        public Builder setPayloadString(String payloadString)
        {
            m_payloadString = payloadString;
            return this;
        }

        public BluetoothEventRecord build()
        {
            BluetoothEventRecord record = new BluetoothEventRecord();
            record.m_recordSystemTime = m_recordSystemTime;
            record.m_recordRtcTime = m_recordRtcTime;
            record.m_glucoseTime = m_glucoseTime;
            record.m_bluetoothEventType = m_bluetoothEventType;
            record.m_payloadLong = m_payloadLong;
            record.m_payloadString = m_payloadString;
            return record;
        }
    }
}
