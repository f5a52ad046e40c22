/*
 * Assembles a SimTxConnect snapshot of a simulated transmitter connection from settings that are
 * held across calls. Each setter stores a value and returns the builder for chaining. build()
 * reads the current TimePair from the TimeSource, packs the EGV and calibration-bound values into
 * response messages through their builders, and copies every setting plus the version responses'
 * raw bytes into the result. Most settings persist from one build to the next, but queued command
 * responses, backfill records and the sequence number are consumed by each build and then reset.
 * The package-private constructor must receive non-null version responses and a non-null time
 * source, because build dereferences all four.
 */
package com.fendaria.cgm.test.simulator;

import com.fendaria.cgm.test.api.SimTxConnect;
import com.fendaria.cgm.test.api.model.database_records.GlucoseRecord;
import com.fendaria.cgm.test.api.model.database_records.MotionDataTestRecord;
import com.fendaria.cgm.test.api.model.enums.TestSensorCalibrationState;
import com.fendaria.cgm.tx.message.CalBoundsResponse;
import com.fendaria.cgm.tx.message.CalBoundsResponseBuilder;
import com.fendaria.cgm.tx.message.FirmwareVersionResponse;
import com.fendaria.cgm.tx.message.PredictiveEgvResponse;
import com.fendaria.cgm.tx.message.PredictiveEgvResponseBuilder;
import com.fendaria.cgm.tx.message.SessionInfoResponse;
import com.fendaria.cgm.tx.message.TransmitterVersionResponse;
import com.fendaria.g6.region3.mmol.R;

import java.util.ArrayList;
import java.util.List;

public class ConnectBuilder
{
	public static final int abc_config_activityDefaultDur = R.integer.abc_config_activityDefaultDur;
	public static final int abc_config_activityShortDur = R.integer.abc_config_activityShortDur;
	public static final int cancel_button_image_alpha = R.integer.cancel_button_image_alpha;
	public static final int config_tooltipAnimTime = R.integer.config_tooltipAnimTime;
	public static final int cpb_default_max_sweep_angle = R.integer.cpb_default_max_sweep_angle;
	public static final int cpb_default_min_sweep_angle = R.integer.cpb_default_min_sweep_angle;
	public static final int status_bar_notification_info_maxnum = R.integer.status_bar_notification_info_maxnum;

	private TransmitterVersionResponse m_txVersion;
	private FirmwareVersionResponse m_fwVersion;
	private SessionInfoResponse m_txVersionExtended;
	private TimeSource m_currentTimeSource;

	/**
	 * Defaults to the same all-ones value that TransmitterSimulator uses for a stopped session.
	 */
	private long m_sessionSignature = 0xFFFFFFFFL;
	private String m_diagnosticData = "DataMesssage";
	private long m_startTime = 0;
	private long m_endTime = 8191;
	private String m_diagnosticDataEncryptionMessage = "Base64Encoded";
	private String m_diagnosticDataManifestMessage = "Base64EncodedManifest";
	private long m_motionStartTime;
	private long m_motionEndTime;
	/**
	 * Null means no backfill: build substitutes an empty list in that case, and after every build
	 * this field is set back to null.
	 */
	private List<? extends GlucoseRecord> m_backfillRecords;
	private List<MotionDataTestRecord> m_motionRecords;
	/**
	 * Reset to NO_SEQUENCE_NUMBER after every build, so a sequence number set for one connect does
	 * not carry into the next.
	 */
	private long m_sequenceNumber = NO_SEQUENCE_NUMBER;
	private long m_egvTime = 0;
	/**
	 * Uses a flag rather than a sentinel time, so 0 can be set as a real EGV time. While the flag
	 * is false, the EGV response uses the current tx time.
	 */
	private boolean m_egvTimeSet = false;

	/**
	 * 65535 is the starting value for both EGV values until a setter, or a session start or stop
	 * in TransmitterSimulator, changes them.
	 */
	private int m_egv = 65535;
	private int m_pegv = 65535;
	private byte m_algorithmState = 1;
	private double m_trendRate = Double.NaN;
	private short m_bgWeight = 0;
	private int m_boundsError1 = 20;
	private int m_boundsError0 = 600;
	private int m_boundsMin = 20;
	private int m_boundsMax = 600;
	private long m_lastCalibrationTime = 0xFFFFFFFFl;
	private int m_lastBloodGlucose = 0;
	private int m_autoCalibration = 0;
	private boolean m_transmitterLowBattery = false;
	/**
	 * Queued raw replies. build copies them into an array and then empties this list.
	 */
	private ArrayList<byte[]> m_commandResponses = new ArrayList<byte[]>();
	private TestSensorCalibrationState m_sensorCalibrationState;

	/**
	 * Because this is a compile-time constant, the field initializer above can use it before its
	 * declaration.
	 */
	private static final long NO_SEQUENCE_NUMBER = 0L;

	/**
	 * The time source is read on every build, so the time it returns may change between builds.
	 */
	ConnectBuilder(TransmitterVersionResponse transmitterVersion, FirmwareVersionResponse firmwareVersion, SessionInfoResponse txVersionExtended, TimeSource timeSource)
	{
		m_txVersion = transmitterVersion;
		m_fwVersion = firmwareVersion;
		m_txVersionExtended = txVersionExtended;
		m_currentTimeSource = timeSource;
	}

	/**
	 * This one leaves them null, so it is private.
	 */
	private ConnectBuilder()
	{
	}

	public final SimTxConnect build()
	{
		// Read once, so that the system time, the tx time and the default EGV time in one snapshot
		// all come from the same pair.
		TimePair time = m_currentTimeSource.getTime();

		PredictiveEgvResponse egvResponse = buildEgvResponse(time);
		CalBoundsResponse calBoundsResponse = buildCalBoundsResponse();

		SimTxConnect connectBytes = new SimTxConnect();
		connectBytes.setSystemTime(time.getSystemTime());
		connectBytes.setTransmitterTime(time.getTxTime());
		connectBytes.setSessionSignature(m_sessionSignature);
		// Egv and PEgv both receive the bytes of the single predictive response, which holds m_egv
		// and m_pegv together.
		connectBytes.setEgv(egvResponse.getRawBytes());
		connectBytes.setPEgv(egvResponse.getRawBytes());
		connectBytes.setCalBounds(calBoundsResponse.getRawBytes());
		connectBytes.setDiagnosticData(m_diagnosticData);
		connectBytes.setDiagnosticDataEncryptionMessage(m_diagnosticDataEncryptionMessage);
		connectBytes.setDiagnosticDataManifestMessage(m_diagnosticDataManifestMessage);
		connectBytes.setDiagnosticDataStartTime(m_startTime);
		connectBytes.setDiagnosticDataEndTime(m_endTime);
		connectBytes.setMotionDataEndTime(m_motionEndTime);
		connectBytes.setMotionDataStartTime(m_motionStartTime);
		connectBytes.setMotionDataRecords(m_motionRecords);
		connectBytes.setTransmitterVersion(m_txVersion.getRawBytes());
		connectBytes.setFirmwareVersion(m_fwVersion.getRawBytes());
		connectBytes.setTransmitterVersionExtended(m_txVersionExtended.getRawBytes());
		connectBytes.setIsTransmitterLowBattery(m_transmitterLowBattery);
		if (m_backfillRecords != null)
		{
			connectBytes.setBackfilledRecords(m_backfillRecords);
		}
		else
		{
			connectBytes.setBackfilledRecords(new ArrayList<GlucoseRecord>());
		}
		connectBytes.setSensorCalibrationState(m_sensorCalibrationState);
		
		// The entries are copied into an array before clear() below, so the result keeps them
		// after the list is emptied for reuse.
		final byte[][] commandResponses = new byte[m_commandResponses.size()][];
		for(int cnt = 0; cnt < commandResponses.length; cnt++)
		{
			commandResponses[cnt] = m_commandResponses.get(cnt);
		}
		connectBytes.setCommandResponses(commandResponses);
		// Only these three one-shot settings are reset here. Motion data, the EGV time and all
		// other values carry into the next build.
		m_commandResponses.clear();
		m_backfillRecords = null;
		m_sequenceNumber = NO_SEQUENCE_NUMBER;

		return connectBytes;
	}

	/**
	 * The status code is fixed at 0. The transmitter time is the override from setEgvTime when one
	 * is set, and otherwise the tx time of the pair passed in by build.
	 */
	private PredictiveEgvResponse buildEgvResponse(TimePair time)
	{
		PredictiveEgvResponse egvResponse;

		PredictiveEgvResponseBuilder responseBuilder = new PredictiveEgvResponseBuilder();
		egvResponse = responseBuilder
			.setTransmitterStatusCode((byte)0)
			.setSequenceNumber(m_sequenceNumber)
			.setTransmitterTime(m_egvTimeSet ? m_egvTime : time.getTxTime())
			.setEgv(m_egv)
			.setAlgorithmState(m_algorithmState)
			.setRate(m_trendRate)
			.setPredictedEgv(m_pegv)
			.build();
		
		return egvResponse;
	}

	/**
	 * The status code is fixed at 0. Every other field comes from the bound, calibration and
	 * auto-calibration settings.
	 */
	private CalBoundsResponse buildCalBoundsResponse()
	{
		CalBoundsResponseBuilder responseBuilder = new CalBoundsResponseBuilder();
		return responseBuilder
			.setTransmitterStatusCode((byte)0)
			.setBgWeight(m_bgWeight)
			.setCalBoundError1(m_boundsError1)
			.setCalBoundError0(m_boundsError0)
			.setCalBoundMin(m_boundsMin)
			.setCalBoundMax(m_boundsMax)
			.setLastCalibrationTime(m_lastCalibrationTime)
			.setLastBloodGlucose(m_lastBloodGlucose)
			.setAutoCalibration(m_autoCalibration)
			.build();
	}

	public final ConnectBuilder setSessionSignature(long signature)
	{
		m_sessionSignature = signature;
		return this;
	}

	public final ConnectBuilder setDiagnosticData(String s)
	{
		m_diagnosticData = s;
		return this;
	}

	public final ConnectBuilder setDiagnosticDataEncryptionMessage(String encryptionMessage)
	{
		m_diagnosticDataEncryptionMessage = encryptionMessage;
		return this;
	}

	public final ConnectBuilder setDiagnosticDataManifestMessage(String manifestMessage)
	{
		m_diagnosticDataManifestMessage = manifestMessage;
		return this;
	}

	public final ConnectBuilder setDiagnosticDataStartTime(long startTime)
	{
		m_startTime = startTime;
		return this;
	}

	public final ConnectBuilder setDiagnosticDataEndTime(long endTime)
	{
		m_endTime = endTime;
		return this;
	}

	public final ConnectBuilder setMotionDataEndTime(long endTimeInHalfSeconds)
	{
		m_motionEndTime = endTimeInHalfSeconds;
		return this;
	}

	public final ConnectBuilder setMotionDataStartTime(long startTimeInHalfSeconds)
	{
		m_motionStartTime = startTimeInHalfSeconds;
		return this;
	}

	public final ConnectBuilder setMotionDataContent(List<MotionDataTestRecord> records)
	{
		m_motionRecords = records;
		return this;
	}

	/**
	 * Applies to the next build only, because build resets it to 0.
	 */
	public final ConnectBuilder setSequenceNumber(long sequenceNumber)
	{
		m_sequenceNumber = sequenceNumber;
		return this;
	}

	/**
	 * Overrides the EGV response time until clearEgvTime is called, and the override survives
	 * across builds.
	 */
	public final ConnectBuilder setEgvTime(long egvTime)
	{
		m_egvTime = egvTime;
		m_egvTimeSet = true;
		return this;
	}

	public final ConnectBuilder clearEgvTime()
	{
		m_egvTime = 0;
		m_egvTimeSet = false;
		return this;
	}

	public final ConnectBuilder setEgv(int egv)
	{
		m_egv = egv;
		return this;
	}

	public final ConnectBuilder setPEgv(int pegv)
	{
		m_pegv = pegv;
		return this;
	}

	/**
	 * Applies to the next build only. Passing null yields an empty backfill list in the result.
	 */
	public final ConnectBuilder setBackfilledRecords(List<? extends GlucoseRecord> backfilledRecords)
	{
		m_backfillRecords = backfilledRecords;
		return this;
	}

	public final ConnectBuilder setAlgorithmState(byte algorithmState)
	{
		m_algorithmState = algorithmState;
		return this;
	}

	public final ConnectBuilder setTrendRate(double trendRate)
	{
		m_trendRate = trendRate;
		return this;
	}

	/**
	 * The range is checked so the cast to short cannot wrap: 32767 is kept, while 32768 throws
	 * instead of becoming -32768.
	 */
	public final ConnectBuilder setBgWeight(int bgWeight)
	{
		if(bgWeight > Short.MAX_VALUE || bgWeight < Short.MIN_VALUE)
		{
			throw new IllegalArgumentException("Must be a short");
		}
		m_bgWeight = (short)bgWeight;
		return this;
	}

	/**
	 * Zeros only the four bound fields. Bg weight, last calibration and auto-calibration stay as
	 * they were.
	 */
	public final ConnectBuilder setCalBoundsToNull()
	{
		m_boundsError0 = 0;
		m_boundsError1 = 0;
		m_boundsMax = 0;
		m_boundsMin = 0;
		return this;
	}

	public final ConnectBuilder setBoundsError1(int error1Mmol)
	{
		m_boundsError1 = error1Mmol;
		return this;
	}

	public final ConnectBuilder setBoundsError0(int error0Mmol)
	{
		m_boundsError0 = error0Mmol;
		return this;
	}

	public final ConnectBuilder setBoundsMin(int errorMinMmol)
	{
		m_boundsMin = errorMinMmol;
		return this;
	}

	public final ConnectBuilder setBoundsMax(int errorMaxMmol)
	{
		m_boundsMax = errorMaxMmol;
		return this;
	}

	/**
	 * Sets the time and the value together. The starting time of 0xFFFFFFFF stays until this is
	 * called.
	 */
	public final ConnectBuilder setLastCalibration(long timeInHalfSec, int valueMmol)
	{
		m_lastCalibrationTime = timeInHalfSec;
		m_lastBloodGlucose = valueMmol;
		return this;
	}

	public final ConnectBuilder setTransmitterLowBattery(boolean lowBattery)
	{
		m_transmitterLowBattery = lowBattery;
		return this;
	}

	/**
	 * Responses are queued in order and delivered by the next build only. The array reference is
	 * stored as given.
	 */
	public final ConnectBuilder addCommandResponse(final byte[] response)
	{
		m_commandResponses.add(response);
		return this;
	}

	/**
	 * Replaces only the transmitter version response. The firmware and session-info responses keep
	 * their constructor values.
	 */
	public final ConnectBuilder setTransmitterFirmwareVersion(final TransmitterVersionResponse transmitterVersionProtocol)
	{
		m_txVersion = transmitterVersionProtocol;
		return this;
	}
	
	public final ConnectBuilder setSensorCalibrationState(final TestSensorCalibrationState state)
	{
		m_sensorCalibrationState = state;
		return this;
	}
	
	/**
	 * Accepts only 0 or 1. Any other value, such as 2, throws and leaves the current setting
	 * unchanged.
	 */
	public final ConnectBuilder setAutoCalibration(int value)
	{
		if (value == 0 || value == 1)
		{
			m_autoCalibration = value;
		}
		else
		{
			throw new IllegalStateException("AutoCalibration must be set to 0 (false) or 1 (true)");
		}
		
		return this;
	}
}
