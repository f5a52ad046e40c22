/*
 * Sets up a pair of NumberPickers: a master (hours) and a slave (minutes), each showing the
 * entries of an int array by position. The master's change listener records the chosen value. When
 * the slave is limited, the listener disables the slave and shrinks it to its first entry whenever
 * the master sits at its maximum, and re-enables it otherwise. Both public methods share the
 * fields below, so configureMaster must run before configureSlave, which reads the master value to
 * pick the slave's starting state. Each picker also gets its divider recolored through reflection.
 */
package com.fendaria.cgm.activities.event_entry;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.NumberPicker;

import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.log.Log2;

import java.lang.reflect.Field;

/**
 * A helper class to configure number picker for exercise duration.
 */

public class EventsNumberPickerUtil
{
	/**
	 * Set only by configureSlave; until then the master listener never touches the slave, which
	 * keeps it away from the still-null slave picker.
	 */
	private boolean m_limitedSlave = false;

	private int m_masterMaxValue = 0;
	/**
	 * Holds the master's chosen value, not its picker index.
	 */
	private int m_masterPickerValue = 0;

	private int[] m_slaveValues;
	private NumberPicker m_slavePicker;

	/**
	 * Picker positions run from 0 to length-1 and the displayed strings carry the values. The loop
	 * turns the incoming value into its index; for example, values {0..6} with value 1 select
	 * index 1.
	 */
	public void configureMaster(View view, int pickerId,
			final int[] masterValues, int value)
	{
		m_masterPickerValue = value;
		NumberPicker picker = view.findViewById(pickerId);
		picker.setMinValue(0);
		picker.setMaxValue(masterValues.length - 1);
		String[] displayValues = new String[masterValues.length];
		for (int i = 0; i < masterValues.length; i++)
		{
			displayValues[i] = String.valueOf(masterValues[i]);
			if (masterValues[i] == m_masterPickerValue)
			{
				value = i;
			}
		}
		picker.setDisplayedValues(displayValues);
		picker.setWrapSelectorWheel(false);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setValue(value);
		picker.setOnValueChangedListener((npicker, oldVal, newVal) ->
		{
			// Maps the index back to a value. For example, index 6 of {0..6} gives 6, which equals
			// a master maximum of 6 and locks the slave.
			m_masterPickerValue = masterValues[newVal];
			if (m_limitedSlave)
			{
				if (m_masterPickerValue == m_masterMaxValue)
				{
					configureSlavePicker(false);
				}
				else
				{
					configureSlavePicker(true);
				}
			}
		});

		setDividerColor(picker, R.color.dex_dark_blue);
	}

	private void configureSlavePicker(boolean enabled)
	{
		// Read before setEnabled so it reflects the state before this call.
		boolean isDisabled = !m_slavePicker.isEnabled();
		m_slavePicker.setEnabled(enabled);
		if (enabled)
		{
			m_slavePicker.setMaxValue(m_slaveValues.length - 1);
		}
		else
		{
			m_slavePicker.setMaxValue(0);
		}
		m_slavePicker.setWrapSelectorWheel(false);
		m_slavePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// If the picker was disabled before, move the selection away and back to the first value
		if (isDisabled) {
			m_slavePicker.setValue(1);
			m_slavePicker.setValue(0);
		}
	}

	/**
	 * If the field is missing or cannot be written, the exception is logged and the picker keeps
	 * its default divider.
	 */
	private static void setDividerColor(NumberPicker picker, int colorId)
	{
		try
		{
			ColorDrawable dec = new ColorDrawable(ContextCompat.getColor(picker.getContext(), colorId));
			getDividerField().set(picker, dec);
		}
		catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException | NoSuchFieldException e)
		{
			Log2.w("UserInterface", "Error changing number picker color", e);
		}
	}

	private static Field getDividerField() throws NoSuchFieldException
	{
		// A private framework field looked up by name; setAccessible lets the caller write it with
		// set().
		Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
		field.setAccessible(true);
		return field;
	}

	/**
	 * duration is in minutes, and only the part past whole hours is matched. For example, 90 gives
	 * 30, and the index of 30 in slaveValues becomes the selection. When the stored master value
	 * equals masterMaxValue, the slave ends disabled with a maximum of 0, so only its first entry
	 * can be shown.
	 */
	public void configureSlave(View view, int pickerId, final int[] slaveValues,
			Boolean limitedSlave, int masterMaxValue, int duration)
	{
		int minutes = duration;
		if (minutes >= 60)
			minutes = minutes % 60;
		m_limitedSlave = limitedSlave;
		m_masterMaxValue = masterMaxValue;
		m_slaveValues = slaveValues;
		m_slavePicker = view.findViewById(pickerId);

		m_slavePicker.setMinValue(0);
		m_slavePicker.setMaxValue(m_slaveValues.length - 1);
		String[] displayValues = new String[m_slaveValues.length];
		int selectedSlaveValue = duration;
		for (int i = 0; i < m_slaveValues.length; i++)
		{
			displayValues[i] = String.valueOf(m_slaveValues[i]);
			if (m_slaveValues[i] == minutes)
			{
				selectedSlaveValue = i;
				if(m_masterPickerValue == m_masterMaxValue)
					configureSlavePicker(false);
			}
		}
		m_slavePicker.setValue(selectedSlaveValue);
		m_slavePicker.setDisplayedValues(displayValues);
		m_slavePicker.setWrapSelectorWheel(false);
		m_slavePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		if (m_masterPickerValue == m_masterMaxValue)
		{
			m_slavePicker.setEnabled(false);
			m_slavePicker.setMaxValue(0);
		}
		else
		{
			m_slavePicker.setEnabled(true);
			m_slavePicker.setMaxValue(m_slaveValues.length - 1);
		}

		setDividerColor(m_slavePicker, R.color.dex_dark_blue);

	}
}
