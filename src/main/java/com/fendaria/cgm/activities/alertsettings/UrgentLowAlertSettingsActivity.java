/*
 * Shows the urgent-low alert screen for one alert schedule. The help text and the "notify me
 * below" cell are filled once in onCreate from the fixed value 55, localized by MmolUtil. The
 * sound cell is refreshed from the CGM provider on every resume and each time the sound picker
 * closes. The chosen sound is kept in m_urgentLowAlertSound. When the screen finishes, that sound
 * is merged into the provider's current urgent-low properties and written back, so the sound is
 * the only setting this screen changes.
 */
package com.fendaria.cgm.activities.alertsettings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.DexListNavView;
import com.fendaria.cgm.activities.MmolUtil;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.SettingsUpdatedEventHandler;
import com.fendaria.cgm.activities.SoundHelper;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;

public class UrgentLowAlertSettingsActivity extends Activity
{
	/**
	 * Schedule whose alert settings are read and written. It comes from the intent extra and can
	 * never be -1 after onCreate, because onCreate throws on that value.
	 */
	private int m_alertScheduleIndex;
	/**
	 * Last sound read by loadSettings. It is passed to the picker as the current choice and
	 * written back by setAlertSettings.
	 */
	private AlertSound m_urgentLowAlertSound;
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_urgent_low_alert_settings);
		
        final String infoString = getString(R.string.dex_alerts_help_urgent_low_glucose_alarm, MmolUtil.getLocalizedEgv(55), MmolUtil.getLocalizedEgvUnits());
        final TextView alertText = findViewById(R.id.id_urgent_low_alarm_the_text1);
        alertText.setText(infoString);
        
		// -1 marks a missing extra, so a launch without it fails here instead of querying the
		// provider with -1.
		m_alertScheduleIndex = getIntent().getIntExtra("alertScheduleIndex", -1);
		
		if (m_alertScheduleIndex == -1)
			throw new IllegalArgumentException("Intent extra alertScheduleIndex must be set. ");
		
		setNotifyMeBelow();
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloading on each resume keeps the sound cell in step with whatever the provider holds
		// when the screen returns.
		loadSettings();
	}
	
	private void setNotifyMeBelow()
	{
		final DexListNavView notifyMeBelowView = findViewById(R.id.id_notify_me_below_cell);

		final String egvValue = MmolUtil.getLocalizedEgv(55);
		// The cell's end text from the layout serves as the format string, with the localized
		// value and the units as its two arguments.
		notifyMeBelowView.setEndText(String.format(notifyMeBelowView.getEndText(), egvValue, MmolUtil.getLocalizedEgvUnits()));
	}
		
	private void loadSettings()
	{
		UserAlertProperties properties = ActivitiesConnections.instance().getCGMProvider().getAlertSettings(m_alertScheduleIndex).getUrgentLow();

		m_urgentLowAlertSound = properties.getAlertSound();
		final DexListNavView highAlertSoundView = findViewById(R.id.id_sound_cell);
		highAlertSoundView.setEndText(this.getString(SoundHelper.getAlertSoundId(m_urgentLowAlertSound)));
		
	}
	
	public void onClickSoundSettings(View view)
	{
		SoundPickerHelper helper = new SoundPickerHelper(this);
		// Reloading on dismiss also refreshes m_urgentLowAlertSound, so the later write in finish
		// saves the sound the provider holds after the picker closes.
		helper.setOnDismissListener(() -> loadSettings());
		
		helper.show(AlertKind.UrgentLowGlucose, m_alertScheduleIndex, m_urgentLowAlertSound);		
	}
	
	@Override
	public void finish()
	{
		super.finish();
		
		// This screen writes its settings only here, when finish is called, and not in onPause.
		setAlertSettings();

		// Replaces the default exit with a slide to the right and no enter animation.
		overridePendingTransition(0, R.anim.slide_out_right);
	}
	
	private void setAlertSettings()
	{
		// A fresh read keeps every field except kind and sound at its stored value, even if it
		// changed while this screen was open.
		UserAlertProperties currentAlertProperties = ActivitiesConnections.instance().getCGMProvider().getAlertSettings(m_alertScheduleIndex).getUrgentLow();

		UserAlertProperties alertSettings = new UserAlertProperties.Builder(currentAlertProperties)
			.setAlertType(AlertKind.UrgentLowGlucose)
			.setIsDaytimeAlert(currentAlertProperties.isDaytimeAlert())
			.setThreshold(currentAlertProperties.getThreshold())
			.setRepeatTime(currentAlertProperties.getRepeatTime())
			.setIsEnabled(currentAlertProperties.isEnabled())
			.setAlertSound(m_urgentLowAlertSound)
			.build();

		ActivitiesConnections.instance().getBusinessAnalytics().logAlertSettingsChanged(alertSettings);
		ActivitiesConnections.instance().getCGMProvider().updateAlertSettings(alertSettings);
		
		SettingsUpdatedEventHandler.onSettingsUpdated();
	}
}
