/*
 * Immutable value for one user event: id, recorded timestamp, event type and subtype enums, a
 * separate event time, an integer value and a deletion flag, all set once in the constructor.
 */
package com.fendaria.cgm.test.api.model.database_records;

import com.fendaria.cgm.test.api.model.enums.TestUserEventSubType;
import com.fendaria.cgm.test.api.model.enums.TestUserEventType;

public class UserEventRecord {
    /**
     * Boxed from the int argument, so the unboxing in getRecordID never meets null.
     */
    private Integer m_recordID;
    private long m_recordedTimeStamp;
    private TestUserEventType m_eventType;
    private TestUserEventSubType m_eventSubType;
    /**
     * Kept apart from m_recordedTimeStamp, so the event's own time and the time it was stored can
     * differ.
     */
    private long m_eventTime;
    private int m_eventValue;
    private boolean m_isDeleted;

    public UserEventRecord(int recordID, long recordedTimeStamp, TestUserEventType type, TestUserEventSubType subType, long eventTime, int eventValue, boolean isDeleted)
    {
        m_recordID = recordID;
        m_recordedTimeStamp = recordedTimeStamp;
        m_eventType = type;
        m_eventSubType = subType;
        m_eventTime = eventTime;
        m_eventValue = eventValue;
        m_isDeleted = isDeleted;
    }

    public int getRecordID() {
        return m_recordID;
    }

    public long getRecordedTimeStamp() {
        return m_recordedTimeStamp;
    }

    public TestUserEventType getEventType() {
        return m_eventType;
    }

    public TestUserEventSubType getEventSubType() {
        return m_eventSubType;
    }

    public long getEventTime() {
        return m_eventTime;
    }

    public int getEventValue() {
        return m_eventValue;
    }

    public boolean getDeletionState() {return m_isDeleted;}
}
