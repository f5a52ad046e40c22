/*
 * Edits the high alert of one alert schedule: an on/off switch, a threshold, a repeat interval
 * made of hours and minutes, and a sound. Each change from the switch or a dialog copies
 * m_settings with one field replaced, stores it through saveSettings, and reloads from the
 * provider so the cells show stored values. The threshold dialog works on positions into
 * m_thresholdValues, and the value saved is always an entry of that array. The repeat dialog pairs
 * an hour picker with two minute pickers backed by different arrays. Its save handler reads one or
 * the other depending on the chosen hour.
 */
package com.fendaria.cgm.activities.alertsettings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.DexListNavView;
import com.fendaria.cgm.activities.DexListSwitchView;
import com.fendaria.cgm.activities.MmolUtil;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.SettingsUpdatedEventHandler;
import com.fendaria.cgm.activities.SoundHelper;
import com.fendaria.cgm.activities.controls.CustomViewUtil;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.notifications.PersistentNotificationBuilder;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.time.TimeSpan;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.AlertKind;

public class UserHighAlertSettingsActivity extends Activity
{
	private int m_alertScheduleIndex;
	/**
	 * Hour and minute preselected in the repeat dialog. Both start at 0, are taken from the stored
	 * repeat time on each resume, and are set again by every save.
	 */
	private int m_currentHourValue = 0;
	private int m_currentMinuteValue = 0;
	/**
	 * Hours offered in the repeat dialog. Because the values run 0 to 4, a picker position equals
	 * its hour.
	 */
	private int[] m_hourValues;
	/**
	 * Minute choices read through minute_picker when the hour is 0. m_minuteAlternateValues is
	 * read through minute_picker2 for any other hour.
	 */
	private int[] m_minuteValues;
	private int[] m_minuteAlternateValues;
	/**
	 * Threshold choices. The array resource is picked by MmolUtil.usesMmol() once, in onCreate.
	 */
	private int[] m_thresholdValues;
	private UserAlertProperties m_settings;
	
	private DexListSwitchView	m_switchView;
	private DexListNavView		m_thresholdView;
	private DexListNavView		m_repeatView;
	private DexListNavView		m_soundView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_high_alert_settings);
		
		m_alertScheduleIndex = getIntent().getIntExtra("alertScheduleIndex", -1);
		
		if (m_alertScheduleIndex == -1)
			throw new IllegalArgumentException("Intent extra alertScheduleIndex must be set. ");
		
		m_hourValues = new int[] { 0, 1, 2, 3, 4 };
		m_minuteValues = getResources().getIntArray(R.array.time_duration_minute_values_15x5);
		m_minuteAlternateValues = getResources().getIntArray(R.array.time_duration_minute_values_5x5);
		m_thresholdValues = getResources().getIntArray(MmolUtil.usesMmol() ? R.array.high_alert_mmol_egvs : R.array.high_alert_mgdl_egvs);
		
		m_switchView = findViewById(R.id.id_high_alert_cell);
		m_thresholdView = findViewById(R.id.id_notify_me_above_cell);
		m_repeatView = findViewById(R.id.id_repeat_cell);
		m_soundView = findViewById(R.id.id_sound_cell);
		
		m_switchView.setSwitchCallback(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// loadSettings sets the switch state itself. The comparison below keeps that from
				// triggering another save.
				if (m_settings == null)
					loadSettings();
				        
		        if (isChecked != m_settings.isEnabled())
		        {
		        	m_settings = new UserAlertProperties.Builder(m_settings).setIsEnabled(m_switchView.isSwitchChecked()).build();
		        	
		        	saveSettings();
		        	loadSettings();
		        
		        	updateQuickGlanceNotification();
		        }
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		loadSettings();
		setCurrentRepeatDefaults();
	}
	
	private void loadSettings()
	{
		m_settings = ActivitiesConnections.instance().getCGMProvider().getAlertSettings(m_alertScheduleIndex).getUserHigh();
		
		m_switchView.setSwitchChecked(m_settings.isEnabled());
		m_thresholdView.setEndText(formatThreshold(m_settings.getThreshold()));
		m_repeatView.setEndText(CustomViewUtil.formatAlertRepeatValue(
			this,
			m_settings.getRepeatTime().getTotalMinutes()));
		
		m_soundView.setEndText(this.getString(SoundHelper.getAlertSoundId(m_settings.getAlertSound())));
	}
	
	private void setCurrentRepeatDefaults()
	{
		// Splits the stored minutes into the two defaults; for example, 135 gives hour 2 and
		// minute 15. A part that comes out 0 keeps the old default, so a stored 75 followed by a
		// stored 60 leaves minute 15 selected.
		int totalMinutes = m_settings.getRepeatTime().getTotalMinutes();
		
		if (totalMinutes >= 60)
			m_currentHourValue = totalMinutes / 60;
	
		int mins = totalMinutes % 60;
		
		if (mins > 0)
			m_currentMinuteValue = mins;
	}
	
	private void saveSettings()
	{
		ActivitiesConnections.instance().getBusinessAnalytics().logAlertSettingsChanged(m_settings);
		
		ActivitiesConnections.instance().getCGMProvider().updateAlertSettings(m_settings);
		
		SettingsUpdatedEventHandler.onSettingsUpdated();
	}
	
	private String formatThreshold(int value)
	{
		// share_mgdl is used as a two-argument format of value and units, whatever unit is in use.
		String format = getString(R.string.share_mgdl);
		return String.format(format, MmolUtil.getLocalizedEgv(value), MmolUtil.getLocalizedEgvUnits());
	}
	
	public void onClickNotifyMeAbove(View view)
	{
		new DexDialogBuilder(this)
			.setContentLayout(
				R.layout.dialog_alerts_notify_me,
				contentView ->
			{
				TextView unitsText = contentView.findViewById(R.id.units);
				unitsText.setText(MmolUtil.getLocalizedEgvUnits());
				
				// Setup the alert threshold picker.
				AlertsNumberPickerUtil pickerFactory = new AlertsNumberPickerUtil();			
				// In mmol mode, both the choices and the current threshold are converted for
				// display. On save, the picker position still indexes the unconverted
				// m_thresholdValues.
				if (MmolUtil.usesMmol())
					pickerFactory.configureMasterMmol(contentView, R.id.number_picker, MmolUtil.convertMgdlArrayToMmolArray(m_thresholdValues), MmolUtil.convertMgdlToMmol(m_settings.getThreshold()));
				else
					pickerFactory.configureMaster(contentView, R.id.number_picker, m_thresholdValues, m_settings.getThreshold());			
			})
			.setPositiveButton(
				getString(R.string.button_text_save),
				buttonView ->
			{
				// Get the value from the alert threshold picker.
				NumberPicker picker = buttonView.getRootView().findViewById(R.id.number_picker);					
				// Maps the picker position back to the stored value. For example, position 0 saves
				// the first entry of the threshold array.
				int alertThresholdValue = getAlertThresholdValue(picker.getValue());
				
				// Only the threshold changes; the copy keeps every other field of m_settings.
				m_settings = new UserAlertProperties.Builder(m_settings).setThreshold(alertThresholdValue).build();
				
				saveSettings();
				loadSettings();
				
				updateQuickGlanceNotification();
			})
			.setNegativeButton(
				getString(R.string.button_text_cancel),
				buttonView -> {})
			.setLoggingText(getString(R.string.dex_alerts_notify_me_above))
			.setTitle(getString(R.string.dex_alerts_notify_me_above))
			.show();
	}

	private void updateQuickGlanceNotification()
	{
		new PersistentNotificationBuilder(this);
	}
	
	public void onClickRepeat(View view)
	{
		new DexDialogBuilder(this)
			.setContentLayout(
				R.layout.dialog_time_duration,
				contentView ->
			{
				AlertsNumberPickerUtil pickerFactory = new AlertsNumberPickerUtil();
				// The hour picker opens on m_currentHourValue. Positions equal hours because
				// m_hourValues runs 0 to 4.
				pickerFactory.configureMaster(contentView, R.id.hour_picker, m_hourValues, m_currentHourValue);
				
				// Both minute pickers are configured together with both minute arrays and the last
				// hour value, 4. Which picker is read on save depends on the chosen hour.
				pickerFactory.configureSlave(
					contentView,
					R.id.minute_picker,
					R.id.minute_picker2,
					m_minuteValues,
					true,
					m_hourValues[m_hourValues.length - 1],
					m_currentMinuteValue,
					1,
					m_minuteAlternateValues);
			})
			.setPositiveButton(
				getString(R.string.button_text_save),
				buttonView ->
			{
				NumberPicker hourPicker = buttonView.getRootView().findViewById(R.id.hour_picker);
				
				int hourValue = m_hourValues[hourPicker.getValue()];
				m_currentHourValue = hourValue;
				
				NumberPicker minutePicker = buttonView.getRootView().findViewById(R.id.minute_picker);
				NumberPicker minutePicker2 = buttonView.getRootView().findViewById(R.id.minute_picker2);
				
				// Hour 0 reads the first minute picker through m_minuteValues. Any other hour
				// reads the second through m_minuteAlternateValues, so each position is mapped
				// through the array of its own picker.
				if (m_currentHourValue == 0)
				{
					Log2.debug(this.getClass().getSimpleName(), "Picker() - " + m_currentHourValue + ":" + minutePicker.getValue());
					m_currentMinuteValue = m_minuteValues[minutePicker.getValue()];
				}
				else
				{
					Log2.debug(this.getClass().getSimpleName(), "Picker2() - " + m_currentHourValue + ":" + minutePicker2.getValue());
					m_currentMinuteValue = m_minuteAlternateValues[minutePicker2.getValue()];
				}
				
				Log2.debug(this.getClass().getSimpleName(), "Save() - " + m_currentHourValue + ":" + m_currentMinuteValue);
				updateRepeatDuration(m_currentHourValue, m_currentMinuteValue);
			})
			.setNegativeButton(
				getString(R.string.button_text_cancel),
				buttonView -> {})
			.setLoggingText(getString(R.string.dex_alerts_repeat))
			.setTitle(getString(R.string.dex_alerts_repeat))
			.show();
	}
	
	private void updateRepeatDuration(int hourValue, int minuteValue)
	{
		// Hours and minutes become one minute count; for example, 2 hours and 15 minutes give 135.
		TimeSpan timeSpan = TimeSpan.fromMinutes(hourValue * 60 + minuteValue);
		
		m_settings = new UserAlertProperties.Builder(m_settings).setRepeatTime(timeSpan).build();
		
		Log2.debug(this.getClass().getSimpleName(), "updateRepeatDuration() - " + m_settings);
		
		saveSettings();
		// The reload shows the stored repeat text, but it does not reset the hour and minute
		// defaults just set by the dialog.
		loadSettings();
	}
	
	/**
	 * Shows the sound picker for this alert.
	 * @param view Reference to the selected sound cell.
	 */
	public void onClickSound(View view)
	{
		SoundPickerHelper helper = new SoundPickerHelper(this);
		// Reloading on dismiss updates m_settings and the sound cell from the provider after the
		// picker closes.
		helper.setOnDismissListener(() -> loadSettings());
		
		helper.show(AlertKind.UserSelectHighGlucose, m_alertScheduleIndex, m_settings.getAlertSound());
	}
	
    private int getAlertThresholdValue(int currentValue)
    {
   		// currentValue is a picker position, so it has to lie between 0 and the array length minus
   		// one.
   		return m_thresholdValues[currentValue];
    }
}
