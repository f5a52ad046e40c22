/*
 * Stores one motion summary for a transmitter: a type string, a step count, an error code, three
 * activity amounts, and transmitter and reference end times. The public constructor fills each
 * column from its arguments except two that it sets itself. Those are the recorded time, taken
 * from the current system time, and the interval length. The getters return the stored values
 * unchanged, and toString renders the whole record as pretty-printed JSON.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Datasource record for motion data
 */
@DatabaseTable(createVersion = 10)
public class MotionDataRecord
{
    @DatabasePrimaryKey
    @DatabaseColumn("record_id")
    private Long m_recordID;

    @DatabaseColumn("Type")
    private String m_recordType;

    /**
     * The column name is the compile-time constant TRANSMITTER_ID_COLUMN, so other code can refer
     * to the same column by name.
     */
    @DatabaseColumn(TRANSMITTER_ID_COLUMN)
    private TransmitterId m_transmitterID;

    @DatabaseColumn("MotionTime")
    private long m_motionTime;

    @DatabaseColumn("StepCount")
    private int m_stepCount;

    @DatabaseColumn("ErrorCode")
    private int m_errorCode;

    @DatabaseColumn("NoActivity")
    private int m_noActivity;

    @DatabaseColumn("LowActivity")
    private int m_lowActivity;

    @DatabaseColumn("HighActivity")
    private int m_highActivity;

    @DatabaseColumn("TxEndTicks")
    private TransmitterTime m_endTimeTicks;

    @DatabaseColumn("recorded_time_stamp")
    private SystemTime m_recordedTimeStamp;

    /**
     * The public constructor sets this to 1800, and no argument or setter changes it.
     */
    @DatabaseColumn("IntervalLength")
    private int m_intervalLength;

    @DatabaseColumn("endReferenceTime")
    private long m_endReferenceTime;

    public static final String TRANSMITTER_ID_COLUMN = "TransmitterId";

    /**
     * Hidden no-argument constructor
     */
    private MotionDataRecord()
    {
    }

    /**
     * Creates a motion data record
     * @param type Type of motion record
     * @param transmitterId Transmitter ID
     * @param time Motion time
     * @param stepCount Step count
     * @param error Error code
     * @param noActivity How much non-activity
     * @param lowActivity How much low activity
     * @param highActivity How much high activity
     * @param txEndTicks Transmitter end time
     * @param endReferenceTime End reference time
     */
    public MotionDataRecord(
            String type,
            String transmitterId,
            long time,
            int stepCount,
            int error,
            int noActivity,
            int lowActivity,
            int highActivity,
            TransmitterTime txEndTicks,
            long endReferenceTime)
    {
        m_recordType = type;
        // Wraps the raw string in a TransmitterId, so callers pass a plain string while the column
        // holds the wrapped type.
        m_transmitterID = new TransmitterId(transmitterId);
        m_motionTime = time;
        m_stepCount = stepCount;
        m_errorCode = error;
        m_noActivity = noActivity;
        m_lowActivity = lowActivity;
        m_highActivity = highActivity;
        m_endTimeTicks = txEndTicks;
        m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
        m_intervalLength = 1800;
        m_endReferenceTime = endReferenceTime;
    }

    public String getRecordType()
    {
        return m_recordType;
    }

    public int getIntervalLength()
    {
        return m_intervalLength;
    }

    public long getMotionTime()
    {
        return m_motionTime;
    }

    public long getEndReferenceTime()
    {
        return m_endReferenceTime;
    }

    public int getStepCount()
    {
        return m_stepCount;
    }

    public int getErrorCode()
    {
        return m_errorCode;
    }

    public int getNoActivity()
    {
        return m_noActivity;
    }

    public int getLowActivity()
    {
        return m_lowActivity;
    }

    public int getHighActivity()
    {
        return m_highActivity;
    }

    public SystemTime getRecordedTimeStamp()
    {
        return m_recordedTimeStamp;
    }

    public TransmitterTime getEndTimeTicks()
    {
        return m_endTimeTicks;
    }

    public TransmitterId getTransmitterID()
    {
        return m_transmitterID;
    }

    @Override
    public String toString()
    {
        // Builds a new Gson on each call. With no adapters registered, Gson serializes fields by
        // reflection, so the m_ field names become the JSON keys and nested objects appear as
        // their own fields.
        Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .create();
        return gson.toJson(this);
    }
}
