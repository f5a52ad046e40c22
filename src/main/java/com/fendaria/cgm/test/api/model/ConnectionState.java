package com.fendaria.cgm.test.api.model;

public class ConnectionState
{
	private String m_transmitterID;
	private int m_connectionErrorCount;
	private long m_lastSuccessfulConnectionTime;
	private ConnectionStateType m_connectionStateType;

	/**
	 * This class is used to return data about a connection state. It returns the transmitter ID,
	 * the error count, and the last successful connection time, and the enum state type object.
	 */
	public ConnectionState(String transmitterID, int connectionErrorCount, long lastSuccessfulConnectionTime, long currentTime)
	{
		m_transmitterID = transmitterID;
		m_connectionErrorCount = connectionErrorCount;
		m_lastSuccessfulConnectionTime = lastSuccessfulConnectionTime;
		m_connectionStateType = determineConnectionState(currentTime, lastSuccessfulConnectionTime, connectionErrorCount);
	}

	public String getTransmitterID()
	{
		return m_transmitterID;
	}

	public int getConnectionErrorCount()
	{
		return m_connectionErrorCount;
	}

	public long getLastSuccessfulConnectionTime()
	{
		return m_lastSuccessfulConnectionTime;
	}

	public ConnectionStateType getConnectionStateType()
	{
		return m_connectionStateType;
	}

	/**
	 * Out of range when the last successful connection is more than 320 time units ago,
	 * otherwise an error if any connection errors were counted.
	 */
	private static ConnectionStateType determineConnectionState(long currentTime, long lastSuccessfulConnectionTime, int connectionErrorCount)
	{
		ConnectionStateType connectionStateType;
		// The comparison is strictly greater. With currentTime 1000, a last success at 680 (gap
		// 320) is still in range, and one at 679 is out of range. Out of range takes precedence
		// over any error count.
		long outOfRangeTimeout = 320;
		if (currentTime - lastSuccessfulConnectionTime > outOfRangeTimeout)
		{
			connectionStateType = ConnectionStateType.OutOfRange;
		}
		else if (connectionErrorCount > 0)
		{
			connectionStateType = ConnectionStateType.ConnectionError;
		}
		else // Successful connection.
		{
			connectionStateType = ConnectionStateType.ConnectionSuccess;
		}

		return connectionStateType;
	}
}
