/*
 * A database row recording one sensor session event: the transmitter ID, a pair of system and
 * transmitter timestamps, the session start in transmitter seconds, the log type, the calibration
 * state, and the time the object was built. The first public constructor takes both timestamps
 * from a single time mapping plus a known session start. The second takes only a system time and
 * fills the transmitter side with TransmitterTime.Unknown and SessionStoppedSignature.
 * isSessionStarted classifies the log type, and getSessionSignatureAsSyncTime turns the stored
 * fields back into a time mapping.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.model.enums.SensorCalibrationState;
import com.fendaria.cgm.model.enums.SessionLogType;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.time.TransmitterTimeMapping;

/**
 * Class that defines a record in the Sensor session table of the database.
 */
public class SensorSession
{
  /**
   * Stored as the session start by the second constructor; the L suffix keeps it positive at
   * 4294967295 rather than sign-extending to -1.
   */
  public static final long SessionStoppedSignature = 0xffffffffL;

  /**
   * Boxed so it can stay null; neither public constructor sets it, and getRecordID unboxes it.
   */
  @DatabaseColumn("record_id")
  @DatabasePrimaryKey
  private Integer m_recordID;

  @DatabaseColumn("transmitter_id")
  private TransmitterId m_transmitterID;

  @DatabaseColumn("system_time_stamp")
  private SystemTime m_systemTimeStamp;

  @DatabaseColumn("transmitter_time_stamp")
  private TransmitterTime m_transmitterTimeStamp;

  /**
   * Holds either the session start in seconds or SessionStoppedSignature; getSessionSignature
   * exposes it.
   */
  @DatabaseColumn("transmitter_session_start_time")
  private long m_transmitterSessionStartTime;

  @DatabaseColumn("log_type")
  private SessionLogType m_logType;

  /**
   * Set to the current system time in both public constructors, unlike m_systemTimeStamp, which
   * the caller supplies.
   */
  @DatabaseColumn("recorded_time_stamp")
  private SystemTime m_recordedTimeStamp;

  @DatabaseColumn("cal_type")
  private SensorCalibrationState m_calState;

  @Override
  public String toString()
  {
    return "SensorSession{" +
           "m_transmitterID=" + m_transmitterID +
           ", m_systemTimeStamp=" + m_systemTimeStamp +
           ", m_transmitterTimeStamp=" + m_transmitterTimeStamp +
           ", m_transmitterSessionStartTime=" + m_transmitterSessionStartTime +
           ", m_logType=" + m_logType +
           ", m_recordedTimeStamp=" + m_recordedTimeStamp +
           ", m_recordID=" + m_recordID +
           ", m_calState=" + m_calState +
           '}';
  }

  /**
   * Default constructor.
   */
  private SensorSession()
  {

  }

  /**
   * Construct a record.
   *
   * @param transmitterID
   *          The transmitter ID.
   * @param timeMapping
   *          The transmitter/system time mapping.
   * @param sessionStartTime
   *          The session start time.
   * @param logType
   *          The log type.
   * @param calState
   *          The sensor calibration state.
   */
  public SensorSession(TransmitterId transmitterID, TransmitterTimeMapping timeMapping, TransmitterTime sessionStartTime, SessionLogType logType, SensorCalibrationState calState)
  {
    m_transmitterID = transmitterID;
    // Both timestamps come from the same mapping, so they describe one instant on the two clocks;
    // timeMapping and sessionStartTime must not be null.
    m_systemTimeStamp = timeMapping.getSystemTime();
    m_transmitterTimeStamp = timeMapping.getTransmitterTime();
    m_transmitterSessionStartTime = sessionStartTime.getTimeInSeconds();
    m_logType = logType;
    m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
    m_calState = calState;
  }

  /**
   * Used when only a system time is known, so the transmitter fields get fixed markers instead of
   * real values.
   */
  public SensorSession(TransmitterId transmitterID, SystemTime systemTime, SessionLogType logType, SensorCalibrationState calState)
  {
    m_transmitterID = transmitterID;
    m_systemTimeStamp = systemTime;
    m_transmitterTimeStamp = TransmitterTime.Unknown;
    m_transmitterSessionStartTime = SessionStoppedSignature;
    m_logType = logType;
    m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
    m_calState = calState;
  }

  public boolean isSessionStarted()
  {
    boolean result = false;
    // A null m_logType makes this enum switch throw NullPointerException.
    switch (m_logType)
    {
    case CGMSessionStartedOnDisplay:
    case CGMSessionStartedOnTxFromThisDisplay:
    case CGMSessionJoinedOnTx:
      // Only these three log types count as started; every other type returns false.
      result = true;
      break;
    default:
      break;
    }

    return result;
  }

  /**
   * @return the recordID
   */
  public int getRecordID()
  {
    // Unboxing throws NullPointerException while m_recordID is still null.
    return m_recordID;
  }

  /**
   * @return the transmitterID
   */
  public TransmitterId getTransmitterID()
  {
    return m_transmitterID;
  }

  /**
   * @return the systemTimeStamp
   */
  public SystemTime getSystemTimeStamp()
  {
    return m_systemTimeStamp;
  }

  /**
   * @return the transmitterTimeStamp
   */
  public TransmitterTime getTransmitterTimeStamp()
  {
    return m_transmitterTimeStamp;
  }

  /**
   * @return the transmitterSessionStartTime
   */
  public long getSessionSignature()
  {
    return m_transmitterSessionStartTime;
  }

  /**
   * @return the logType
   */
  public SessionLogType getLogType()
  {
    return m_logType;
  }

  /**
   * @return the recordedTimeStamp
   */
  public SystemTime getRecordedSystemTime()
  {
    return m_recordedTimeStamp;
  }

  public TransmitterTimeMapping getSessionSignatureAsSyncTime()
  {
    // Rebuilds the stored timestamp pair as a mapping and passes it to
    // TransmitterTimeMapping.create along with the session start wrapped as a TransmitterTime; for
    // second-constructor records those inputs are TransmitterTime.Unknown and
    // SessionStoppedSignature.
    return TransmitterTimeMapping.create(new TransmitterTimeMapping(m_systemTimeStamp, m_transmitterTimeStamp),
                                         new TransmitterTime(m_transmitterSessionStartTime));
  }

  public SensorCalibrationState getSensorCalibrationState()
  {
    return m_calState;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    SensorSession that = (SensorSession) o;

    // Record ID and recorded time stamp are left out of equality, so a freshly built object and a
    // stored row with the same content compare equal.
    if (m_transmitterSessionStartTime != that.m_transmitterSessionStartTime)
    {
      return false;
    }
    if (m_logType != that.m_logType)
    {
      return false;
    }
    if (m_systemTimeStamp != null ? !m_systemTimeStamp.equals(that.m_systemTimeStamp) : that.m_systemTimeStamp != null)
    {
      return false;
    }
    if (m_transmitterID != null ? !m_transmitterID.equals(that.m_transmitterID) : that.m_transmitterID != null)
    {
      return false;
    }
    if (m_transmitterTimeStamp != null ? !m_transmitterTimeStamp.equals(that.m_transmitterTimeStamp) : that.m_transmitterTimeStamp != null)
    {
      return false;
    }
    if (m_calState != that.m_calState)
    {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    int result = m_transmitterID != null ? m_transmitterID.hashCode() : 0;
    result = 31 * result + (m_systemTimeStamp != null ? m_systemTimeStamp.hashCode() : 0);
    result = 31 * result + (m_transmitterTimeStamp != null ? m_transmitterTimeStamp.hashCode() : 0);
    // Folds the long into an int by XORing its high and low halves; for SessionStoppedSignature
    // the high half is 0 and the low half is 0xffffffff, giving -1.
    result = 31 * result + (int) (m_transmitterSessionStartTime ^ (m_transmitterSessionStartTime >>> 32));
    result = 31 * result + (m_logType != null ? m_logType.hashCode() : 0);
    result = 31 * result + (m_calState != null ? m_calState.hashCode() : 0);
    return result;
  }
}
