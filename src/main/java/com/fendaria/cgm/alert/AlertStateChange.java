/*
 * Record of a single alert state change: which alert kind moved to which state, when that
 * happened, and an event id. All four values are assigned once in the constructor and exposed
 * through getters; toString formats them for logging.
 */
package com.fendaria.cgm.alert;

import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertState;
import com.fendaria.cgm.time.SystemTime;

/**
 * AlertStateChange object to generate for an alert state change action.
 *
 */
public final class AlertStateChange
{
  private final AlertKind m_alertType;
  private final AlertState m_alertState;
  private final SystemTime m_actionTime;

  /**
   * Not final, but only the constructor assigns it.
   */
  private String m_eventId;

  public AlertStateChange(final AlertKind alertType, final AlertState state, final SystemTime time, final String eventID)
  {
    m_alertType = alertType;
    m_alertState = state;
    m_actionTime = time;
    m_eventId = eventID;
  }

  public final AlertKind getAlertType()
  {
    return m_alertType;
  }

  public final AlertState getAlertState()
  {
    return m_alertState;
  }

  public final SystemTime getActionTime()
  {
    return m_actionTime;
  }

  public final String getEventId()
  {
    return m_eventId;
  }

  @Override
  public final String toString()
  {
    // The label reads EvAlertStateChange rather than the class name, so log searches must use that
    // text.
    return "EvAlertStateChange{" +
        "m_alertType=" + m_alertType +
        ", m_alertState=" + m_alertState +
        ", m_actionTime=" + m_actionTime +
        ", m_eventId='" + m_eventId + '\'' +
        '}';
  }
}
