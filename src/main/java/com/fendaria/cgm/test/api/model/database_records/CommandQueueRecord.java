/*
 * Holds one queued command row: its id, command type, time, bg value, transmitter id, sensor code
 * text and state. The sensor code is kept as a string. getMf and getM0 parse it again with
 * SensorCode2 on every call instead of keeping a parsed copy.
 */
package com.fendaria.cgm.test.api.model.database_records;

import com.fendaria.cgm.test.api.model.enums.TestCommandState;
import com.fendaria.cgm.test.api.model.enums.TestCommandType;
import com.fendaria.cgm.tx.message.SensorCode2;

public class CommandQueueRecord
{
	/**
	 * Stored as Integer but always set from an int parameter, so it is non-null and the unboxing
	 * in getRecordID never meets null.
	 */
	private Integer m_recordID;
	private TestCommandType m_commandType;
	private long m_timestamp;
	private int m_bg;
	private String m_transmitterId;
	private String m_sensorCode;
	private TestCommandState m_state;

	public CommandQueueRecord(int recordID, TestCommandType commandType, long timestamp, int bg, String transmitterId, String sensorCode, TestCommandState state)
	{
		m_recordID = recordID;
		m_commandType = commandType;
		m_timestamp = timestamp;
		m_bg = bg;
		m_transmitterId = transmitterId;
		m_sensorCode = sensorCode;
		m_state = state;
	}

	public int getRecordID()
	{
		return m_recordID;
	}

	public TestCommandType getCommandType()
	{
		return m_commandType;
	}

	public long getTimestamp()
	{
		return m_timestamp;
	}

	public int getBg()
	{
		return m_bg;
	}

	public String getTransmitterId()
	{
		return m_transmitterId;
	}

	public String getSensorCode()
	{
		return m_sensorCode;
	}

	public int getMf()
	{
		// A new SensorCode2 is built from the stored string on each call, so whatever that
		// constructor does with a null or malformed code happens here too.
		SensorCode2 sensorCode = new SensorCode2(m_sensorCode);
		return sensorCode.getMf();
	}

	public int getM0()
	{
		SensorCode2 sensorCode = new SensorCode2(m_sensorCode);
		return sensorCode.getM0();
	}

	public TestCommandState getState()
	{
		return m_state;
	}
	
}
