/*
 * Holds the values for one alert change: the alert type, the new value and an optional repeat time
 * in minutes. A flag tells whether that repeat time was given.
 */
package com.fendaria.cgm.test.api.model;

import com.fendaria.cgm.test.api.model.enums.TestAlertType;

/**
 * Class to embody all the information needed to set an alert.
 */
public class AlertData
{
	private TestAlertType m_alertType;
	private int m_alertScheduleIndex;
	private int m_newValue;
	private int m_repeatTimeMinutes;
	private boolean m_isRepeatTimeSet;
	
	public AlertData(TestAlertType alertType, int newValue)
	{
		// Without a repeat time, the minutes are -1 and the flag is false. Check isRepeatTimeSet
		// to tell the two constructors' results apart, not the minutes value.
		m_repeatTimeMinutes = -1;
		m_isRepeatTimeSet = false;
		m_alertType = alertType;
		m_newValue = newValue;
	}

	public AlertData(TestAlertType alertType, int newValue, int repeatTimeMinutes)
	{
		m_alertType = alertType;
		m_newValue = newValue;
		m_repeatTimeMinutes = repeatTimeMinutes;
		m_isRepeatTimeSet = true;
	}

	public TestAlertType getAlertType()
	{
		return m_alertType;
	}

	public int getAlertScheduleIndex()
	{
		return m_alertScheduleIndex;
	}

	public int getNewValue()
	{
		return m_newValue;
	}

	public int getRepeatTimeMinutes()
	{
		return m_repeatTimeMinutes;
	}	

	public boolean isRepeatTimeSet()
	{
		return m_isRepeatTimeSet;
	}
}
