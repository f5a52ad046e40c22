/*
 * Edits the urgent-low-soon alert of one alert schedule: an on/off switch, a repeat interval
 * picked from a minutes list, and a sound. m_settings holds the provider's current properties.
 * Every change builds a copy with one field replaced and stores it through saveSettings, which
 * logs to analytics, updates the provider and raises the settings-updated event. After each save,
 * loadSettings reloads from the provider so the cells show the stored values. onResume calls
 * loadSettings before setCurrentRepeatDefaults, because the latter reads m_settings.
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
import com.fendaria.cgm.time.TimeSpan;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.AlertKind;

public class UrgentLowSoonAlertSettingsActivity extends Activity
{
	private int m_alertScheduleIndex;
	/**
	 * Minute preselected in the repeat picker. It stays 30 until a stored repeat time with a
	 * nonzero minute part, or a picker choice, replaces it.
	 */
	private int m_currentMinuteValue = 30;
	/**
	 * Repeat choices. The picker returns a position, which is mapped through this array.
	 */
	private int[] m_minuteValues;
	/**
	 * Null until the first loadSettings. The switch callback loads it itself if it fires before
	 * onResume.
	 */
	private UserAlertProperties m_settings;
	
	private DexListSwitchView m_switchView;
	private DexListNavView m_repeatView;
	private DexListNavView m_soundView;	
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_urgent_low_soon_alert_settings);
		
        final String infoString = getString(R.string.dex_alerts_help_urgent_low_soon_glucose_alert, MmolUtil.getLocalizedEgv(55), MmolUtil.getLocalizedEgvUnits());
        final TextView alertText = findViewById(R.id.id_urgent_low_soon_alerts_text);
        alertText.setText(infoString);
        
		m_alertScheduleIndex = getIntent().getIntExtra("alertScheduleIndex", -1);
		
		if (m_alertScheduleIndex == -1)
			throw new IllegalArgumentException("Intent extra alertScheduleIndex must be set. ");
		
		m_minuteValues = getResources().getIntArray(R.array.time_duration_minute_values_15x30);
		
		m_switchView = findViewById(R.id.id_urgent_low_soon_cell);
		m_repeatView = findViewById(R.id.id_repeat_cell);
		m_soundView = findViewById(R.id.id_sound_cell);
		
		m_switchView.setSwitchCallback(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// loadSettings sets the switch state itself. Without the comparison below, that
				// could save again on every reload.
				if (m_settings == null)
					loadSettings();
				        
		        // Only a real change is saved. Setting the switch to the value already stored does
		        // nothing here.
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
		m_settings = ActivitiesConnections.instance().getCGMProvider().getAlertSettings(m_alertScheduleIndex).getUrgentLowSoon();
		
		m_switchView.setSwitchChecked(m_settings.isEnabled());
		m_repeatView.setEndText(CustomViewUtil.formatAlertRepeatValue(
			this,
			m_settings.getRepeatTime().getTotalMinutes()));
		
		m_soundView.setEndText(this.getString(SoundHelper.getAlertSoundId(m_settings.getAlertSound())));
	}
	
	private void setCurrentRepeatDefaults()
	{
		int totalMinutes = m_settings.getRepeatTime().getTotalMinutes();
		// Only the part under an hour is kept. For example, a stored 90 minutes gives 30, while 60
		// gives 0 and leaves the previous default in place.
		int mins = totalMinutes % 60;
		
		if (mins > 0)
			m_currentMinuteValue = mins;
	}
	
	private void saveSettings()
	{
		// The log, the provider update and then the event always run in this order. Callers reload
		// afterwards.
		ActivitiesConnections.instance().getBusinessAnalytics().logAlertSettingsChanged(m_settings);
		
		ActivitiesConnections.instance().getCGMProvider().updateAlertSettings(m_settings);
		
		SettingsUpdatedEventHandler.onSettingsUpdated();
	}
	
	public void onClickRepeat(View view)
	{
		new DexDialogBuilder(this)
			.setContentLayout(
				R.layout.dialog_time_duration,
				contentView -> new AlertsNumberPickerUtil().configureMaster(contentView, R.id.minute_picker, m_minuteValues, m_currentMinuteValue))
			.setPositiveButton(
				getString(R.string.button_text_save),
				buttonView ->
			{
				NumberPicker minutePicker = buttonView.getRootView().findViewById(R.id.minute_picker);
				
				// getValue returns a position, not minutes. For example, position 1 yields the
				// second entry of the minute array resource.
				int minuteValue = m_minuteValues[minutePicker.getValue()];
				// Remembered so the dialog opens on this value next time.
				m_currentMinuteValue = minuteValue;
				updateRepeatDuration(minuteValue);
			})
			.setNegativeButton(
				getString(R.string.button_text_cancel),
				buttonView -> {})
			.setLoggingText(getString(R.string.dex_alerts_repeat))
			.setTitle(getString(R.string.dex_alerts_repeat))
			.show();
	}

	private void updateQuickGlanceNotification()
	{
		new PersistentNotificationBuilder(this);
	}
	
	private void updateRepeatDuration(int minuteValue)
	{
		// The whole interval is minutes from m_minuteValues; there is no hour part on this screen.
		TimeSpan timeSpan = TimeSpan.fromMinutes(minuteValue);
		
		m_settings = new UserAlertProperties.Builder(m_settings).setRepeatTime(timeSpan).build();
		
		saveSettings();
		loadSettings();
	}

	/**
	 * Shows the sound picker for this alert.
	 * @param view Reference to the selected sound cell.
	 */
	public void onClickSound(View view)
	{
		SoundPickerHelper helper = new SoundPickerHelper(this);
		// Reloading on dismiss updates both m_settings and the sound cell from the provider after
		// the picker closes.
		helper.setOnDismissListener(() -> loadSettings());
		
		helper.show(AlertKind.UrgentLowSoonGlucose, m_alertScheduleIndex, m_settings.getAlertSound());
	}
	
}
