/*
 * A database row for a technical support log entry, holding an activity type, a free-form sub
 * type, a data string and the system time at construction. The public constructor fills every
 * field except the record ID. toString renders the whole object as pretty-printed JSON through
 * Gson.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.model.enums.TechSupportActivityType;
import com.fendaria.cgm.time.SystemTime;
import com.google.gson.GsonBuilder;

public class TechSupportLogRecord
{
  @DatabaseColumn("record_id")
  @DatabasePrimaryKey
  private Integer m_recordID;

  @DatabaseColumn("activity_type")
  private TechSupportActivityType m_activityType;

  @DatabaseColumn("activity_sub_type")
  private String m_activitySubType;

  @DatabaseColumn("data")
  private String m_data;

  @DatabaseColumn("recorded_time_stamp")
  private SystemTime m_recordedTimeStamp;

  private TechSupportLogRecord()
  {
    // Used by Gson & SQLite
  }

  public TechSupportLogRecord(TechSupportActivityType activityType, String activitySubType, String data)
  {
    m_activityType = activityType;
    m_activitySubType = activitySubType;
    m_data = data;
    m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
  }

  public int getRecordID()
  {
    // Unboxing throws NullPointerException while m_recordID is null.
    return m_recordID;
  }

  public TechSupportActivityType getActivityType()
  {
    return m_activityType;
  }

  public String getActivitySubType()
  {
    return m_activitySubType;
  }

  public String getData()
  {
    return m_data;
  }

  public SystemTime getRecordedTimeStamp()
  {
    return m_recordedTimeStamp;
  }

  @Override
  public String toString()
  {
    // Builds a new Gson each call; by Gson's default, null fields such as an unset record ID are
    // left out of the output.
    return new GsonBuilder().setPrettyPrinting().create().toJson(this);
  }
}
