/*
 * Simulates one transmitter for tests by keeping its current TimePair, its session signature and a
 * single ConnectBuilder preloaded with fixed version, firmware and session-info responses. The
 * builder's time source reads m_time on each call, so setTime and addSeconds take effect on the
 * next build without touching the builder. Session start and stop check a signature against the
 * current tx time. They then reset the builder's EGV, algorithm-state, trend and calibration-bound
 * settings to fixed values for a running or a stopped session.
 */
package com.fendaria.cgm.test.simulator;

import com.fendaria.cgm.tx.message.FirmwareVersionResponse;
import com.fendaria.cgm.tx.message.FirmwareVersionResponseBuilder;
import com.fendaria.cgm.tx.message.SessionInfoResponse;
import com.fendaria.cgm.tx.message.SessionInfoResponseBuilder;
import com.fendaria.cgm.tx.message.TransmitterVersionResponse;
import com.fendaria.cgm.tx.message.TransmitterVersionResponseBuilder;

public final class TransmitterSimulator
{
	private final int m_apiVersion;
	private static final long STOPPED_SESSION = 0xFFFFFFFFL;
	/**
	 * Static, and read only in the constructor. setGeminiTransmitter must run before v1 to change
	 * the session length, and it then affects every simulator created afterwards.
	 */
	private static boolean s_isGeminiTransmitter = false;

	private TimePair m_time;
	private long m_sessionSignature = 0xFFFFFFFFL;
	private ConnectBuilder m_connectedBuilder;
	private FirmwareVersionResponse m_fwVersionResponse;
	private TransmitterVersionResponse m_txVersionResponse;
	private SessionInfoResponse m_txVersionExtendedResponse;
	
	private TransmitterSimulator(int apiVersion, TimePair time)
	{
		m_apiVersion = apiVersion;
		m_time = time;
		
		int sessionLengthInDays = s_isGeminiTransmitter ? 14 : 10;

		m_fwVersionResponse = new FirmwareVersionResponseBuilder()
			.setTransmitterStatusCode((byte)0)
			.setCgmProcessorFirmwareVersion("1.0.13.22")
			.setBleRadioFirmwareVersion("1.0.12.99")
			.setHardwareVersion((short)0x20)
			.setBleSoftDeviceVersion("6.73.89")
			.setNordicAsicHwId(0x3c)
			.build();
		
		m_txVersionResponse = new TransmitterVersionResponseBuilder()
			.setTransmitterStatusCode((byte)0)
			.setTransmitterVersion("97.98.99.100")
			.setSoftwareNumber("SW10719")
			.setStorageTimeDays(35)
			.setApiVersion((short)m_apiVersion)
			.setMaxRuntimeDays(112)
			.setMaxStorageTimeDays(240)
			.build();
		m_txVersionExtendedResponse = new SessionInfoResponseBuilder()
				.setTransmitterStatusCode((byte)0)
				.setSessionTimeDays(sessionLengthInDays)
				.setBackfillEnabled()
				.build();

		// The anonymous time source returns the field itself rather than the value captured now,
		// so it follows later time changes.
		m_connectedBuilder = new ConnectBuilder(m_txVersionResponse, m_fwVersionResponse, m_txVersionExtendedResponse, new TimeSource()
		{
			@Override
			public final TimePair getTime()
			{
				return m_time;
			}
		});
	}

	public static TransmitterSimulator v1(TimePair time)
	{
		return new TransmitterSimulator(1, time);
	}

	public final TimePair getTime()
	{
		return m_time;
	}

	public final void setTime(TimePair time)
	{
		m_time = time;
	}

	public final TransmitterSimulator addSeconds(long seconds)
	{
		m_time = m_time.addSeconds(seconds);
		return this;
	}

	public static void setGeminiTransmitter(boolean isGemini)
	{
			s_isGeminiTransmitter = isGemini;
	}
	
	/**
	 * Returns the same builder every time, so settings made through one call persist into later
	 * ones.
	 */
	public final ConnectBuilder connect()
	{
		return m_connectedBuilder;
	}

	public final long getSessionSignature()
	{
		return m_sessionSignature;
	}

	public final void startSessionOnTx()
	{
		startSessionOnTx(m_time.getTxTime());
	}

	public final void startSessionOnTx(long signature)
	{
		// A signature later than now is rejected. With tx time 500, a signature of 600 throws,
		// while 500 or less is accepted.
		if (signature > m_time.getTxTime())
		{
			throw new IllegalArgumentException("Signature is greater than current tx time: " + signature + " > " +
				m_time.getTxTime());
		}
		m_sessionSignature = signature;

		// Reset the connect responses to those of a running session
		m_connectedBuilder
			.clearEgvTime()
			.setSessionSignature(signature)
			.setEgv(5)
			.setAlgorithmState((byte)2)
			.setTrendRate(Double.NaN);
		m_connectedBuilder.setBgWeight(0);
		m_connectedBuilder.setBoundsError1(20).setBoundsError0(600).setBoundsMin(20).setBoundsMax(600);
	}

	public final void stopSessionOnTx()
	{
		stopSessionOnTx(m_time.getTxTime());
	}

	/**
	 * The argument is only checked against the current tx time. The stored signature always
	 * becomes STOPPED_SESSION.
	 */
	public final void stopSessionOnTx(long signature)
	{
		if (signature > m_time.getTxTime())
		{
			throw new IllegalArgumentException("Stop signature is greater than current tx time: " + signature + " > " +
				m_time.getTxTime());
		}
		m_sessionSignature = STOPPED_SESSION;

		// Reset the connect responses to those of a stopped session
		m_connectedBuilder
			.clearEgvTime()
			.setSessionSignature(STOPPED_SESSION)
			.setEgv(1)
			.setAlgorithmState((byte)1)
			.setTrendRate(127.0);
		m_connectedBuilder.setBgWeight(0);
		m_connectedBuilder.setBoundsError1(20).setBoundsError0(600).setBoundsMin(20).setBoundsMax(600);
	}
}
