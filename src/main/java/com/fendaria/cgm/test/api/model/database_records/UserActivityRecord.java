/*
 * Immutable value for one user activity entry, holding an id, recorded timestamp, activity type,
 * free-text subtype and data string, each set once by the constructor.
 */
package com.fendaria.cgm.test.api.model.database_records;

import com.fendaria.cgm.test.api.model.enums.TestUserActivityType;

public class UserActivityRecord {
    /**
     * Boxed Integer filled from an int argument, so the unboxing in getRecordID never meets null.
     */
    private Integer m_recordID;
    private long m_recordedTimeStamp;
    private TestUserActivityType m_activityType;
    /**
     * Unlike the type, the subtype is an unchecked string, so any value, null included, is kept as
     * given.
     */
    private String m_activitySubType;
    private String m_data;

    public UserActivityRecord(int recordID, long recordedTimeStamp, TestUserActivityType type, String subType, String data)
    {
        m_recordID = recordID;
        m_recordedTimeStamp = recordedTimeStamp;
        m_activityType = type;
        m_activitySubType = subType;
        m_data = data;
    }

    public int getRecordID() {
        return m_recordID;
    }

    public long getRecordedTimeStamp() {
        return m_recordedTimeStamp;
    }

    public TestUserActivityType getActivityType() {
        return m_activityType;
    }

    public String getActivitySubType() {
        return m_activitySubType;
    }

    public String getData() {
        return m_data;
    }
}
