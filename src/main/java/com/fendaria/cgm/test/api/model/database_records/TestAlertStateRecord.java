/*
 * Holds one stored alert state row: id, recorded time, alert type, alert state, trigger time and
 * how many times the alert was displayed. Every value is fixed at construction.
 */
package com.fendaria.cgm.test.api.model.database_records;

import com.fendaria.cgm.test.api.model.enums.TestAlertState;
import com.fendaria.cgm.test.api.model.enums.TestAlertType;

public class TestAlertStateRecord
{
	private Integer m_recordID;
	private long m_recordedTimeStamp;
	private TestAlertType m_alertType;
	private TestAlertState m_alertState;
	private long m_triggerTime;
	private int m_alertDisplayCount;

	public TestAlertStateRecord(int recordID, long recordedTimeStamp, TestAlertType alertType, TestAlertState alertState, long triggerTime, int alertDisplayCount)
	{
		m_recordID = recordID;
		m_recordedTimeStamp = recordedTimeStamp;
		m_alertType = alertType;
		m_alertState = alertState;
		m_triggerTime = triggerTime;
		m_alertDisplayCount = alertDisplayCount;
	}

	/**
	 * Unlike the other record classes shown, whose getRecordID returns int, this returns the boxed
	 * Integer as stored. It is non-null because the constructor takes an int.
	 */
	public Integer getRecordID()
	{
		return m_recordID;
	}

	public long getRecordedTimeStamp()
	{
		return m_recordedTimeStamp;
	}

	public TestAlertType getAlertType()
	{
		return m_alertType;
	}

	public TestAlertState getAlertState()
	{
		return m_alertState;
	}

	public long getTriggerTime()
	{
		return m_triggerTime;
	}

	public int getAlertDisplayCount()
	{
		return m_alertDisplayCount;
	}
	
	
}
