package com.fendaria.cgm.model;

import com.fendaria.cgm.model.enums.TrendArrow;
import com.fendaria.cgm.time.SystemTime;

/**
 * Immutable snapshot of a glucose reading.
 */
public class SmoothGlucose
{
  private final SystemTime    m_systemTime;
  private final int        m_egvValue;
  private final TransmitterId m_transmitterId;
  private final int        m_predictiveEgv;
  private final TrendArrow m_trendArrow;
  private final long m_transmitterTime;

  /**
   * Takes a snapshot of the glucose record's values. The glucose and its transmitter time stamp
   * must be non-null, and only the stamp's seconds are kept.
   */
  public SmoothGlucose(Glucose glucose)
  {
    m_systemTime = glucose.getSystemTimeStamp();
    m_egvValue = glucose.getGlucoseValue();
    m_transmitterId = glucose.getTransmitterID();
    m_predictiveEgv = glucose.getPredictedGlucoseValue();
    m_trendArrow = glucose.getTrendArrow();
    m_transmitterTime = glucose.getTransmitterTimeStamp().getTimeInSeconds();
  }

  /**
   * Stores the arguments as given, with no checks. transmitterTime is in seconds, matching what
   * the other constructor derives.
   */
  public SmoothGlucose(SystemTime systemTime, int egvValue, TransmitterId transmitterId, int predictiveEgv,
                       TrendArrow trendArrow, long transmitterTime)
  {
    m_systemTime = systemTime;
    m_egvValue = egvValue;
    m_transmitterId = transmitterId;
    m_predictiveEgv = predictiveEgv;
    m_trendArrow = trendArrow;
    m_transmitterTime = transmitterTime;
  }

  /**
   * Get the system time.
   *
   * @return The system time for a smooth glucose record
   */
  public SystemTime getSystemTime()
  {
    return m_systemTime;
  }

  /**
   * Get the EGV value.
   *
   * @return The EGV value for a smooth glucose record.
   */
  public int getEgvValue()
  {
    return m_egvValue;
  }

  /**
   * Get the transmitter ID.
   * @return The transmitter ID for a smooth glucose record.
   */
  public TransmitterId getTransmitterid()
  {
    return m_transmitterId;
  }

  /**
   * Get the predictive EGV.
   * @return The predictive EGV for a smooth glucose record.
   */
  public int getPredictiveEgv()
  {
    return m_predictiveEgv;
  }

  /**
   * Get the trend arrow.
   * @return The trend arrow for a smooth glucose record.
   */
  public TrendArrow getTrendArrow()
  {
    return m_trendArrow;
  }

  /**
   * Get the transmitter time of this record.
   * @return The transmitter time of this record.
   */
  public long getTransmitterTime()
  {
    return m_transmitterTime;
  }
}
