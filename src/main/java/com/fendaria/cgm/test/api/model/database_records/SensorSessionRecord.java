/*
 * Holds one sensor session log row: id, recorded time, transmitter id, system and transmitter time
 * stamps, the transmitter's session start time and the log type. The constructor copies values in,
 * and getters read them back with no checking or conversion.
 */
package com.fendaria.cgm.test.api.model.database_records;

import com.fendaria.cgm.test.api.model.enums.TestSensorSessionLogType;

public class SensorSessionRecord
{
	/**
	 * Boxed Integer filled from an int parameter, so the unboxing in getRecordID never meets null.
	 */
	private Integer m_recordID;
	private long m_recordedTimeStamp;
	private String m_transmitterID;
	private long m_systemTimeStamp;
	private long m_transmitterTimeStamp;
	private long m_transmitterSessionStartTime;
	private TestSensorSessionLogType m_logType;
	
	/**
	 * The four long parameters (recorded, system and transmitter time stamps, then session start)
	 * sit in sequence except for the transmitter id, so a swap between them compiles unnoticed.
	 */
	public SensorSessionRecord(
			int recordID,
			long recordedTimeStamp, 
			String transmitterID,
			long systemTimeStamp,
			long transmitterTimeStamp,
			long transmitterSessionStartTime,
			TestSensorSessionLogType logType)
	{
		m_recordID = recordID;
		m_recordedTimeStamp = recordedTimeStamp;
		m_transmitterID = transmitterID;
		m_systemTimeStamp = systemTimeStamp;
		m_transmitterTimeStamp = transmitterTimeStamp;
		m_transmitterSessionStartTime = transmitterSessionStartTime;
		m_logType = logType;
		
	}
	
	public int getRecordID()
	{
		return m_recordID;
	}
	public long getRecordedTimeStamp()
	{
		return m_recordedTimeStamp;
	}
	public String getTransmitterID()
	{
		return m_transmitterID;
	}
	public long getSystemTimeStamp()
	{
		return m_systemTimeStamp;
	}
	public long getTransmitterTimeStamp()
	{
		return m_transmitterTimeStamp;
	}
	public long getTransmitterSessionStartTime()
	{
		return m_transmitterSessionStartTime;
	}
	public TestSensorSessionLogType getLogType()
	{
		return m_logType;
	}
	
	
}
