/*
 * Holds one stored meter entry: id, recorded time, meter value, entry type, system and transmitter
 * time stamps, and the transmitter id. The constructor copies each argument into its field, and
 * the getters return them unchanged, with no checks on the values.
 */
package com.fendaria.cgm.test.api.model.database_records;

import com.fendaria.cgm.test.api.model.enums.TestMeterEntryType;

public class MeterRecord
{
	private int m_recordID;
	private long m_recordedTimeStamp;
	private int m_meterValue;
	private TestMeterEntryType m_meterEntryType;
	private long m_systemTimeStamp;
	private long m_transmitterTimeStamp;
	private String m_transmitterID;
	
	/**
	 * The three long time stamps are not adjacent, and the compiler cannot catch one swapped with
	 * another. Callers must pass recorded, system and transmitter times in the positions shown.
	 */
	public MeterRecord(int recordID, long recordedTimeStamp, int meterValue, TestMeterEntryType meterEntryType, long systemTimeStamp, long transmitterTimeStamp, String transmitterID)
	{
		m_recordID = recordID;
		m_recordedTimeStamp = recordedTimeStamp;
		m_meterValue = meterValue;
		m_meterEntryType = meterEntryType;
		m_systemTimeStamp = systemTimeStamp;
		m_transmitterTimeStamp = transmitterTimeStamp;
		m_transmitterID = transmitterID;
	}

	public int getRecordID()
	{
		return m_recordID;
	}

	public long getRecordedTimeStamp()
	{
		return m_recordedTimeStamp;
	}

	public int getMeterValue()
	{
		return m_meterValue;
	}

	public TestMeterEntryType getMeterEntryType()
	{
		return m_meterEntryType;
	}

	public long getSystemTimeStamp()
	{
		return m_systemTimeStamp;
	}

	public long getTransmitterTimeStamp()
	{
		return m_transmitterTimeStamp;
	}

	public String getTransmitterID()
	{
		return m_transmitterID;
	}

}
