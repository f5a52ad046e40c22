/*
 * Carries one stored glucose reading. It holds the id, three time stamps (recorded, system and
 * transmitter), the transmitter id, session signature and sequence number, the measured and
 * predicted values, a trend rate, the algorithm state and three flags. The constructor sets every
 * field once, and each field is read back through a matching getter. Nothing is computed or
 * checked, so any range rules for these values belong to the code that creates the records.
 */
package com.fendaria.cgm.test.api.model.database_records;

import com.fendaria.cgm.test.api.model.enums.TestAlgorithmState;

public class GlucoseRecord
{
	private int m_recordID;
	private long m_recordedTimeStamp;
	private long m_systemTimeStamp;
	private long m_transmitterTimeStamp;
	private String m_transmitterID;
	private long m_sessionSignature;
	private long m_sequenceNumber;
	private int m_glucoseValue;
	private int m_predictedGlucoseValue;
	/**
	 * This is the only non-integer value in the record, kept as the double it was given, with no
	 * rounding.
	 */
	private double m_trendRate;
	private TestAlgorithmState m_algorithmState;
	private boolean m_isDisplayOnly;
	private boolean m_isImmediateMatch;
	private boolean m_wasBackfilled;

	/**
	 * The arguments follow the field order. Several parameters share the long type, so swapping
	 * two time stamps, or the signature and the sequence number, compiles without error and
	 * silently stores wrong data.
	 */
	public GlucoseRecord(
			int recordID,
			long recordedTimeStamp, 
			long systemTimeStamp,
			long transmitterTimeStamp,
			String transmitterID,
			long sessionSignature,
			long sequenceNumber,
			int glucoseValue,
			int predictedGlucoseValue,
			double trendRate,
			TestAlgorithmState algorithmState,
			boolean isDisplayOnly,
			boolean isImmediateMatch,
			boolean wasBackfilled)
	{
		m_recordID = recordID;
		m_recordedTimeStamp = recordedTimeStamp;
		m_systemTimeStamp = systemTimeStamp;
		m_transmitterTimeStamp = transmitterTimeStamp;
		m_transmitterID = transmitterID;
		m_sessionSignature = sessionSignature;
		m_sequenceNumber = sequenceNumber;
		m_glucoseValue = glucoseValue;
		m_predictedGlucoseValue = predictedGlucoseValue;
		m_trendRate = trendRate;
		m_algorithmState = algorithmState;
		m_isDisplayOnly = isDisplayOnly;
		m_isImmediateMatch = isImmediateMatch;
		m_wasBackfilled = wasBackfilled;
	}

	public int getRecordID()
	{
		return m_recordID;
	}
	public long getRecordedTimeStamp()
	{
		return m_recordedTimeStamp;
	}
	/**
	 * This getter is spelled getSystemTimestamp, with a lower-case s, unlike the other TimeStamp
	 * getters, so callers must use this exact name.
	 */
	public long getSystemTimestamp()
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
	public long getSessionSignature()
	{
		return m_sessionSignature;
	}
	public long getSequenceNumber()
	{
		return m_sequenceNumber;
	}
	public int getGlucoseValue()
	{
		return m_glucoseValue;
	}
	public int getPredictedGlucoseValue()
	{
		return m_predictedGlucoseValue;
	}
	public double getTrendRate()
	{
		return m_trendRate;
	}
	public TestAlgorithmState getAlgorithmState()
	{
		return m_algorithmState;
	}
	public boolean isDisplayOnly()
	{
		return m_isDisplayOnly;
	}
	public boolean isImmediateMatch()
	{
		return m_isImmediateMatch;
	}
	public boolean wasBackfilled()
	{
		return m_wasBackfilled;
	}
	
	
}
