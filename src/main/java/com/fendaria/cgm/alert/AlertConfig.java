/*
 * Holds the settings for one alert kind: priority, visibility, sound, suspension period, re-alert
 * limit and the kinds that inactivate it. All fields are set in the constructor, and afterwards
 * only the sound and the suspension period can change. isInactivatedBy searches the inactivator
 * array, while isSuspendedBy looks only at which rate alarm this config was built for.
 */
package com.fendaria.cgm.alert;

import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;
import com.fendaria.cgm.time.TimeSpan;

public final class AlertConfig
{
  /**
   * A zero suspension period is replaced by this maximum span, both in the constructor and in
   * setSuspensionPeriod.
   */
  private static final TimeSpan MAX_SUSPENSION_TIME = TimeSpan.MaxValue;
  public static final int MAX_REALERTS = 1000;

  private AlertPriority m_priority;
  private boolean m_isUserVisible;
  private TimeSpan m_suspensionPeriod;
  private int m_maxRealerts;
  private boolean m_isSuspendable;
  private AlertKind m_alertKind;
  private AlertSound m_sound;

  private AlertKind[] m_inactivatingAlerts;

  /**
   * Linear scan comparing by identity, which is exact for enum constants; an empty inactivator
   * array always gives false.
   */
  public final boolean isInactivatedBy(AlertKind alertKind)
  {
    for (final AlertKind alert : m_inactivatingAlerts)
    {
      if (alertKind == alert)
      {
        return true;
      }
    }
    return false;
  }

  public final boolean isUserVisible()
  {
    return m_isUserVisible;
  }

  public final boolean isSuspendable()
  {
    return m_isSuspendable;
  }

  /**
   * Only a RateDownAlarm config is suspended, by RateMediumDown, and only a RateUpAlarm config, by
   * RateMediumUp; any other config returns false whatever the argument.
   */
  public final boolean isSuspendedBy(AlertKind alertKind)
  {
    if (m_alertKind == AlertKind.RateDownAlarm)
    {
      return alertKind == AlertKind.RateMediumDown;
    }

    if (m_alertKind == AlertKind.RateUpAlarm)
    {
      return alertKind == AlertKind.RateMediumUp;
    }

    return false;
  }

  public final AlertPriority getPriority()
  {
    return m_priority;
  }

  public final TimeSpan getSuspensionPeriod()
  {
    return m_suspensionPeriod;
  }

  public final void setSuspensionPeriod(TimeSpan newValue)
  {
    m_suspensionPeriod = newValue.equals(TimeSpan.Zero) ? MAX_SUSPENSION_TIME : newValue;
  }

  public final int getMaxRealerts()
  {
    return m_maxRealerts;
  }

  public final AlertSound getSound()
  {
    return m_sound;
  }

  public final void setSound(AlertSound value)
  {
    m_sound = value;
  }

  /**
   * The inactivator array is kept by reference, so later writes to it change what isInactivatedBy
   * answers; a null sound is stored as AlertSound.None.
   */
  public AlertConfig(AlertKind alertKind,
                     AlertPriority priority,
                     boolean isSuspendable,
                     TimeSpan suspensionPeriod,
                     int maxRealerts,
                     AlertKind[] inactivators,
                     boolean isUserVisible,
                     AlertSound sound)
  {
    m_alertKind = alertKind;
    m_priority = priority;
    m_suspensionPeriod = suspensionPeriod.equals(TimeSpan.Zero) ? MAX_SUSPENSION_TIME : suspensionPeriod;
    m_maxRealerts = maxRealerts;
    m_isSuspendable = isSuspendable;
    m_inactivatingAlerts = inactivators;
    m_isUserVisible = isUserVisible;
    m_sound = (sound == null ? AlertSound.None : sound);
  }
}
