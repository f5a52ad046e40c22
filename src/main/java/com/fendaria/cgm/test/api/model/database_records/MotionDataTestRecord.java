/*
 * Holds one motion data row for tests: record type, transmitter id, motion time, step count, error
 * code, three activity counts and three time values. The constructor fills every field except the
 * record id. toString turns the whole object into pretty-printed JSON through Gson, so printing a
 * record shows each field that has a value, by name.
 */
package com.fendaria.cgm.test.api.model.database_records;

import com.google.gson.GsonBuilder;

public class MotionDataTestRecord
{
    /**
     * The constructor does not set this field, so it is null. Gson skips null fields by default,
     * so it is left out of the toString JSON.
     */
    private Long m_recordID;
    private String m_recordType;
    private String m_transmitterID;
    private long m_motionTime;
    private int m_stepCount;
    private int m_errorCode;
    private int m_noActivity;
    private int m_lowActivity;
    private int m_highActivity;

    /**
     * Along with motion time and recorded time stamp, this is one of three long time values passed
     * back to back in the constructor, so their order at the call site matters.
     */
    private long m_endTimeTicks;
    private long m_recordedTimeStamp;
    private long m_endReferenceTime;

    public MotionDataTestRecord(String recordType,
            String transmitterId,
            long motionTime,
            int stepCount,
            int errorCode,
            int noActivity,
            int lowActivity,
            int highActivity,
            long endTimeTicks,
            long recordedTimeStamp,
            long endReferenceTime)
    {
        m_recordType = recordType;
        m_transmitterID = transmitterId;
        m_motionTime = motionTime;
        m_stepCount = stepCount;
        m_errorCode = errorCode;
        m_noActivity = noActivity;
        m_lowActivity = lowActivity;
        m_highActivity = highActivity;
        m_endTimeTicks = endTimeTicks;
        m_recordedTimeStamp = recordedTimeStamp;
        m_endReferenceTime = endReferenceTime;

       
    }

    public String getRecordType()
    {
        return m_recordType;
    }

    public String getTransmitterId()
    {
        return m_transmitterID;
    }

    public long getMotionTime()
    {
        return m_motionTime;
    }

    public long getendReferenceTime()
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

    public long getRecordedTimeStamp()
    {
        return m_recordedTimeStamp;
    }

    public long getEndTimeTicks()
    {
        return m_endTimeTicks;
    }

    @Override
    public String toString()
    {
        // A new Gson is built on each call. No naming policy is set, so the JSON keys are the Java
        // field names with the m_ prefixes included.
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }
}
