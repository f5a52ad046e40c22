/*
 * Holds one stored debug log entry: its id, recorded time, message and tag. All are fixed at
 * construction and read back through getters.
 */
package com.fendaria.cgm.test.api.model.database_records;

public class DebugLogRecord
{
	/**
	 * This boxed Integer is assigned from an int, so it is never null when getRecordID unboxes it.
	 */
	private Integer m_recordID;
	private long m_recordedTimeStamp;
	private String m_message;
	private String m_tag;
	
	public DebugLogRecord(
			int recordID,
			long recordedTimeStamp,
			String message,
			String tag)
	{
		m_recordID = recordID;
		m_recordedTimeStamp = recordedTimeStamp;
		m_message = message;
		m_tag = tag;
	}

	public int getRecordID()
	{
		return m_recordID;
	}
	public long getRecordedTimeStamp()
	{
		return m_recordedTimeStamp;
	}
	public String getMessage()
	{
		return m_message;
	}
	public String getTag()
	{
		return m_tag;
	}
}
