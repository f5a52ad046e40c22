/*
 * Holds one stored alert setting: alert type, day or night flag, threshold, repeat time, enabled
 * flag, sound and schedule index, plus the time it was recorded. No field is reassigned after the
 * constructor. Each modify method builds a new record that copies every field except the one it
 * replaces, so the original stays unchanged. Changes can be chained, and each step makes a fresh
 * copy.
 */
package com.fendaria.cgm.test.api.model.database_records;

import com.fendaria.cgm.test.api.model.enums.TestAlertSound;
import com.fendaria.cgm.test.api.model.enums.TestAlertType;

public class AlertSettingRecord
{
	private long m_recordedTimeStamp;
	private TestAlertType m_alertType;
	private boolean m_isDaytimeAlert;
	private int m_threshold;
	private int m_repeatTime;
	private boolean m_isEnabled;
	private TestAlertSound m_alertSound;
	private int m_alertScheduleIndex;
	
	public AlertSettingRecord(long recordedTimeStamp, TestAlertType alertType, boolean isDaytimeAlert, int threshold, int repeatTime, boolean isEnabled, TestAlertSound alertSound, int alertScheduleIndex)
	{
		m_recordedTimeStamp = recordedTimeStamp;
		m_alertType = alertType;
		m_isDaytimeAlert = isDaytimeAlert;
		m_threshold = threshold;
		m_repeatTime = repeatTime;
		m_isEnabled = isEnabled;
		m_alertSound = alertSound;
		m_alertScheduleIndex = alertScheduleIndex;
	}
	
	public long getRecordedTimeStamp()
	{
		return m_recordedTimeStamp;
	}

	public TestAlertType getAlertType()
	{
		return m_alertType;
	}

	public boolean isDaytimeAlert()
	{
		return m_isDaytimeAlert;
	}

	public int getThreshold()
	{
		return m_threshold;
	}

	public int getRepeatTime()
	{
		return m_repeatTime;
	}

	public boolean isEnabled()
	{
		return m_isEnabled;
	}

	public TestAlertSound getAlertSound()
	{
		return m_alertSound;
	}

	public int getAlertSchedueIndex()
	{
		return m_alertScheduleIndex;
	}
	
	/**
	 * The copy keeps the original recorded time stamp instead of taking a new one, so a modified
	 * record still reports when the source setting was recorded.
	 */
	public AlertSettingRecord modifyThreshold(int newThresholdValue)
	{
		return new AlertSettingRecord(
				m_recordedTimeStamp,
				m_alertType,
				m_isDaytimeAlert,
				newThresholdValue,
				m_repeatTime,
				m_isEnabled,
				m_alertSound,
				m_alertScheduleIndex);
	}
	
	/**
	 * Only the repeat time changes. For example, a record with repeat time 30 given 15 yields a
	 * copy reporting 15, while this record still reports 30.
	 */
	public AlertSettingRecord modifyRepeatTime(int newRepeatTime)
	{
		return new AlertSettingRecord(
				m_recordedTimeStamp,
				m_alertType,
				m_isDaytimeAlert,
				m_threshold,
				newRepeatTime,
				m_isEnabled,
				m_alertSound,
				m_alertScheduleIndex);
	}

	/**
	 * The copy differs only in the enabled flag, so turning an alert off keeps its threshold,
	 * repeat time and sound for a later re-enable.
	 */
	public AlertSettingRecord modifyEnabled(boolean newEnabled)
	{
		return new AlertSettingRecord(
				m_recordedTimeStamp,
				m_alertType,
				m_isDaytimeAlert,
				m_threshold,
				m_repeatTime,
				newEnabled,
				m_alertSound,
				m_alertScheduleIndex);
	}
	
	/**
	 * Only the sound is swapped, and the schedule index and daytime flag are carried over as they
	 * are.
	 */
	public AlertSettingRecord modifySound(TestAlertSound newSound)
	{
		return new AlertSettingRecord(
				m_recordedTimeStamp,
				m_alertType,
				m_isDaytimeAlert,
				m_threshold,
				m_repeatTime,
				m_isEnabled,
				newSound,
				m_alertScheduleIndex);
	}

}
