package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;

/**
 * One log message (Info level or higher) kept in the database: its tag, its text and the time it
 * was recorded.
 */
public class DebugLogRecord
{
    @DatabasePrimaryKey
    @DatabaseColumn("record_id")
    private Integer m_recordID;

    @DatabaseColumn("recorded_time_stamp")
    private SystemTime m_recordedTimeStamp;

    @DatabaseColumn("tag")
    private String m_tag;

    @DatabaseColumn("message")
    private String m_message;

    /**
     * <p>For internal use by the database only !</p>
     */
    private DebugLogRecord()
    {
    }

    /**
     * The recorded time is the construction time; the record ID stays null until the record is
     * read back from the database.
     */
    public DebugLogRecord(String tag, String message)
    {
        m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
        m_tag = tag;
        m_message = message;
    }

    /**
     * Unboxes m_recordID, so this throws NullPointerException for a record not read from the
     * database.
     */
    public int getRecordID()
    {
        return m_recordID;
    }

    public SystemTime getRecordedTimeStamp()
    {
        return m_recordedTimeStamp;
    }

    public String getTag()
    {
        return m_tag;
    }

    public String getMessage()
    {
        return m_message;
    }
}
