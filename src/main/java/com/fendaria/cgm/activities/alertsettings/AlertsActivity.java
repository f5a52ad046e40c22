/*
 * Android screen that shows and edits glucose alert settings for two schedule indices: index 0,
 * always shown, and index 1, an optional alert schedule. On every resume, loadSettings reads both
 * indices from the CGM provider, fills each list row's end text and re-attaches the switch
 * callbacks. A switch change builds a new DexAlertSchedule and passes it to updateAlertSchedule,
 * which stores it, flags it for upload and reloads the screen. Row clicks open detail screens,
 * with the schedule index in an intent extra; reset runs on a background thread, and finish saves
 * through the share component.
 */
package com.fendaria.cgm.activities.alertsettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.DexListAlertView;
import com.fendaria.cgm.activities.DexListNavView;
import com.fendaria.cgm.activities.DexListSwitchView;
import com.fendaria.cgm.activities.MmolUtil;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.SettingsUpdatedEventHandler;
import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.activities.alertsettings.alertschedule.AlertScheduleEditDaysActivity;
import com.fendaria.cgm.activities.alertsettings.alertschedule.AlertScheduleEditNameActivity;
import com.fendaria.cgm.activities.alertsettings.alertschedule.AlertScheduleEditTimeActivity;
import com.fendaria.cgm.activities.alertsettings.alertschedule.setupwizard.AlertScheduleNameActivity;
import com.fendaria.cgm.activities.alertsettings.alertschedule.setupwizard.AlertScheduleSummaryActivity;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.notifications.PersistentNotificationBuilder;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.DexAlertSchedule;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.AlertKind;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AlertsActivity extends Activity {

	/**
	 * Extra key that tells a detail screen which schedule index (0 or 1) to edit;
	 * startActivity(Class, int) sets it.
	 */
	public static final String INTENT_EXTRA_ALERT_SCHEDULE_INDEX = "alertScheduleIndex";
	/**
	 * Schedule index 1 as read in onResume, or null when none exists; finish uses it to decide
	 * whether to save the schedule, and the name row click reads its name.
	 */
	private DexAlertSchedule m_alertSchedule;
	/**
	 * Recomputed on every loadSettings: true only when schedule 1 exists and is enabled; finish
	 * passes it to saveAlertSettings.
	 */
	private boolean m_scheduleEnabled = false;
	/**
	 * Set only by a reset; disposed in onDestroy so that the main-thread completion handler does
	 * not reload views after the activity is gone.
	 */
	private Disposable m_disposable;
	/**
	 * Raw value given to MmolUtil.getLocalizedEgv, which turns it into the localized display
	 * number shown in both urgent low rows.
	 */
	private final static int URGENT_LOW_THRESHOLD = 55;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alerts);

		// The layout's end text for this row is a format string; it is filled once here with the
		// localized threshold and its units.
		DexListAlertView urgentLowDescription = findViewById(R.id.id_cell_0_0);
		urgentLowDescription.setEndText(String.format(urgentLowDescription.getEndText(), MmolUtil.getLocalizedEgv(URGENT_LOW_THRESHOLD), MmolUtil.getLocalizedEgvUnits()));

		DexListAlertView urgentLowSoonDescription = findViewById(R.id.id_cell_2_0);
		urgentLowSoonDescription.setEndText(String.format(urgentLowSoonDescription.getEndText(), MmolUtil.getLocalizedEgv(URGENT_LOW_THRESHOLD), MmolUtil.getLocalizedEgvUnits()));

		// The reset row acts as a button: it gets a title color and shows no end text.
		DexListAlertView alertResetAlertSettingsView = findViewById(R.id.id_alerts_reset_alert_settings);
		alertResetAlertSettingsView.setListTitleColor(R.color.dex_dark_blue);
		alertResetAlertSettingsView.disableEndText();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume makes changes made in the detail screens visible on return.
		loadSettings();
		m_alertSchedule = ActivitiesConnections.instance().getCGMProvider().getAlertSchedule(1);
	}

	@Override
	public void onDestroy() {
		if (m_disposable != null) {
			m_disposable.dispose();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		// The enabled flag is always saved; the schedule is saved only if one existed at the last
		// resume.
		ActivitiesConnections.instance().getShareComponent().saveAlertSettings(m_scheduleEnabled);
		if (m_alertSchedule != null)
			ActivitiesConnections.instance().getShareComponent().saveAlertSchedule();
		super.finish();
	}

	private void loadSettings() {
		final CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();
		// Index 0 feeds the first section of rows (ids 0_x) and the first Always Play Sound
		// switch.
		AlertSettings airplaneUserProperties = cgmProvider.getAlertSettings(0);
		DexAlertSchedule airplaneAlertSchedule = cgmProvider.getAlertSchedule(0);

		setEndText(R.id.id_cell_0_1, getOnOffString(airplaneUserProperties.getUrgentLowSoon().isEnabled()));
		setEndTextToThresholdOrOff(R.id.id_cell_0_2, airplaneUserProperties.getUserLow());
		setEndTextToThresholdOrOff(R.id.id_cell_0_3, airplaneUserProperties.getUserHigh());
		setEndText(R.id.id_cell_0_4, getOnOffString(airplaneUserProperties.getRiseRate().isEnabled()));
		setEndText(R.id.id_cell_0_5, getOnOffString(airplaneUserProperties.getFallRate().isEnabled()));
		setEndText(R.id.id_cell_0_6, getOnOffString(airplaneUserProperties.getNoData().isEnabled()));
		setEndText(R.id.id_cell_0_7, getOnOffString(airplaneUserProperties.getNoReading().isEnabled()));

		DexListSwitchView alwaysPlaySoundSwitch = findViewById(R.id.id_cell_3_0);
		// The callback is cleared before the checked state is set, so setting the switch from code
		// runs no handler; the new handler is attached afterwards.
		alwaysPlaySoundSwitch.setSwitchCallback(null);
		alwaysPlaySoundSwitch.setSwitchChecked(airplaneAlertSchedule.isAlwaysSoundEnabled());
		alwaysPlaySoundSwitch.setEndText(getOnOffString(airplaneAlertSchedule.isAlwaysSoundEnabled()));
		alwaysPlaySoundSwitch.setSwitchCallback((switch1, isChecked) -> {
			// Re-reads schedule 0 when the switch changes, rather than keeping the earlier copy,
			// so the builder starts from the latest stored values.
			DexAlertSchedule airPlanePropertiesSound = cgmProvider.getAlertSchedule(0);
			updateAlertSchedule(new DexAlertSchedule.Builder(airPlanePropertiesSound).setAlwaysSoundEnabled(isChecked).build());
		});

		DexAlertSchedule alertSchedule = cgmProvider.getAlertSchedule(1);

		// False when no schedule 1 exists, so the whole schedule section stays hidden.
		m_scheduleEnabled = alertSchedule != null && alertSchedule.isAlertScheduleEnabled();

		DexListSwitchView alertScheduleSwitch = findViewById(R.id.id_cell_1_0);
		alertScheduleSwitch.setSwitchCallback(null);
		alertScheduleSwitch.setSwitchChecked(m_scheduleEnabled);
		alertScheduleSwitch.setEndText(getOnOffString(m_scheduleEnabled));
		// With no schedule 1 yet, turning the switch on opens the setup wizard instead of
		// updating. The analytics call runs in both branches with the new switch state.
		alertScheduleSwitch.setSwitchCallback((switch12, isChecked) -> {
			DexAlertSchedule alertScheduleLocal = cgmProvider.getAlertSchedule(1);
			if (alertScheduleLocal == null) {
				Intent alertScheduleIntent = new Intent(getApplicationContext(), AlertScheduleNameActivity.class);
				startActivity(alertScheduleIntent);
			} else {
				updateAlertSchedule(new DexAlertSchedule.Builder(alertScheduleLocal).setAlertScheduleEnabled(isChecked).build());
			}

			ActivitiesConnections.instance().getBusinessAnalytics().logAlertScheduleStatusChanged(isChecked);
		});

		// Schedule rows use GONE, so they take no space while the schedule is off; the "Allows:"
		// text below gets the opposite state.
		setViewVisibility(R.id.id_cell_1_1, m_scheduleEnabled);
		setViewVisibility(R.id.id_cell_1_2, m_scheduleEnabled);
		setViewVisibility(R.id.id_cell_1_3, m_scheduleEnabled);
		setViewVisibility(R.id.id_cell_1_4, m_scheduleEnabled);
		setViewVisibility(R.id.id_cell_2_0, m_scheduleEnabled);
		setViewVisibility(R.id.id_cell_2_1, m_scheduleEnabled);
		setViewVisibility(R.id.id_cell_2_2, m_scheduleEnabled);
		setViewVisibility(R.id.id_cell_2_3, m_scheduleEnabled);
		setViewVisibility(R.id.id_cell_2_4, m_scheduleEnabled);
		setViewVisibility(R.id.id_cell_2_5, m_scheduleEnabled);

		// "Allows:" text.
		setViewVisibility(R.id.id_alerts_allows_text, !m_scheduleEnabled);

		// m_scheduleEnabled is true only when alertSchedule is non-null, so its getters can be
		// called directly in this block.
		if (m_scheduleEnabled) {
			setEndText(R.id.id_cell_1_2, alertSchedule != null ? alertSchedule.getScheduleName() : null);
			setEndText(R.id.id_cell_1_3, AlertScheduleSummaryActivity.formatTimeString(alertSchedule));
			String daysString = AlertScheduleSummaryActivity.formatDaysString(alertSchedule);
			// Kept in a variable so that it can be recolored after the days string is checked
			// below.
			DexListNavView alertScheduleDays = findViewById(R.id.id_cell_1_4);
			alertScheduleDays.setEndText(daysString);

			// "Always Play Sound."
			DexListSwitchView alwaysPlaySoundSwitch2 = findViewById(R.id.id_cell_1_1);
			// Same clear-then-set pattern as the index 0 switch, here for schedule 1's Always Play
			// Sound setting.
			alwaysPlaySoundSwitch2.setSwitchCallback(null);
			alwaysPlaySoundSwitch2.setSwitchChecked(alertSchedule.isAlwaysSoundEnabled());
			alwaysPlaySoundSwitch2.setEndText(getOnOffString(alertSchedule.isAlwaysSoundEnabled()));
			alwaysPlaySoundSwitch2.setSwitchCallback((switch13, isChecked) -> {
				DexAlertSchedule alertSchedule1 = cgmProvider.getAlertSchedule(1);
				updateAlertSchedule(new DexAlertSchedule.Builder(alertSchedule1).setAlwaysSoundEnabled(isChecked).build());
			});

			// Index 1 settings fill five rows; the schedule section has no rows for no-data or
			// no-reading alerts.
			AlertSettings scheduledUserProperties = cgmProvider.getAlertSettings(1);
			setEndText(R.id.id_cell_2_1, getOnOffString(scheduledUserProperties.getUrgentLowSoon().isEnabled()));
			setEndTextToThresholdOrOff(R.id.id_cell_2_2, scheduledUserProperties.getUserLow());
			setEndTextToThresholdOrOff(R.id.id_cell_2_3, scheduledUserProperties.getUserHigh());
			setEndText(R.id.id_cell_2_4, getOnOffString(scheduledUserProperties.getRiseRate().isEnabled()));
			setEndText(R.id.id_cell_2_5, getOnOffString(scheduledUserProperties.getFallRate().isEnabled()));

			// The days row turns red when the formatted text equals the "no days selected"
			// resource string, and gray otherwise.
			if (daysString.equals(TheApplicationContext.getApplicationContext().getString(R.string.schedule_no_days_selected)))
				alertScheduleDays.setEndTextColor(R.color.dex_red);
			else
				alertScheduleDays.setEndTextColor(R.color.dex_gloomy_gray);
		}

		new PersistentNotificationBuilder(this);
	}

	/**
	 * Steps run in this order: mark the named values for upload, store the schedule, clear the
	 * user-set always-sound flag, rebuild the screen from the provider, then notify listeners. The
	 * reset path passes null here.
	 */
	private void updateAlertSchedule(DexAlertSchedule alertSchedule) {
		ActivitiesConnections.instance().getCGMProvider().getKeyValues().setNamedValueNeedsUpload(true);
		ActivitiesConnections.instance().getCGMProvider().updateAlertSchedule(alertSchedule);
		ActivitiesConnections.instance().getCGMProvider().getKeyValues().setUserSetAlertScheduleAlwaysSound(false);
		loadSettings();
		SettingsUpdatedEventHandler.onSettingsUpdated();
	}

	private void setViewVisibility(int id, boolean visible) {
		findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void setEndText(int id, String endText) {
		// Only these three list view types get the text; a view of any other type is left
		// unchanged.
		View view = findViewById(id);
		if (view instanceof DexListNavView)
			((DexListNavView) view).setEndText(endText);
		else if (view instanceof DexListAlertView)
			((DexListAlertView) view).setEndText(endText);
		else if (view instanceof DexListSwitchView)
			((DexListSwitchView) view).setEndText(endText);
	}

	private void setEndTextToThresholdOrOff(int id, UserAlertProperties alertSetting) {
		// An enabled alert shows its threshold formatted with the share_mgdl pattern, for example
		// the localized value of 55 plus the current units; a disabled alert shows the Off string.
		setEndText(id, alertSetting.isEnabled() ? getEgvUnitString(alertSetting.getThreshold()) : getString(R.string.alert_text_off));
	}

	private String getEgvUnitString(int value) {
		return String.format(getResources().getString(R.string.share_mgdl), MmolUtil.getLocalizedEgv(value), MmolUtil.getLocalizedEgvUnits());
	}

	private String getOnOffString(boolean onOff) {
		return getString(onOff ? R.string.alert_text_on : R.string.alert_text_off);
	}

	public void onClickResetAlertSettings(View view) {
		// Only the destructive positive button starts the reset; cancel has an empty handler and
		// the dialog can be dismissed.
		DexDialogBuilder dialog = new DexDialogBuilder(this)
				.setCancelable()
				.setContentText(R.string.confirm_alert_resetting_text)
				.setPositiveButton(getString(R.string.reset_alert_settings_text), buttonView -> resetAndRefreshAlertSettings())
				.setPositiveButtonIsDestructive()
				.setNegativeButton(getString(R.string.button_text_cancel), buttonView -> {
				})
				.setLoggingText(getString(R.string.reset_alert_settings_text));
		dialog.show();
	}

	/**
	 * Reset the alert settings and refresh the activity with the new settings.
	 */
	private void resetAndRefreshAlertSettings() {

		// The analytics call records the schedule status as off before the reset work starts.
		ActivitiesConnections.instance().getBusinessAnalytics().logAlertScheduleStatusChanged(false);

		// Provider writes run on the io scheduler. Completion is observed on the main thread
		// because updateAlertSchedule(null) reloads views through loadSettings.
		m_disposable = Observable.create((ObservableEmitter<Object> emitter) -> {
			updateAllAlertSettings();
			emitter.onComplete();
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnComplete(() -> updateAlertSchedule(null))
				.subscribe();
	}

	/**
	 * Each of these eight alert kinds is reset in turn through updateAlertSetting.
	 */
	private void updateAllAlertSettings() {
		updateAlertSetting(AlertKind.UrgentLowGlucose);
		updateAlertSetting(AlertKind.UrgentLowSoonGlucose);
		updateAlertSetting(AlertKind.UserSelectLowGlucose);
		updateAlertSetting(AlertKind.UserSelectHighGlucose);
		updateAlertSetting(AlertKind.RateUpAlarm);
		updateAlertSetting(AlertKind.RateDownAlarm);
		updateAlertSetting(AlertKind.OutOfRange);
		updateAlertSetting(AlertKind.NoReadings);
	}

	private void updateAlertSetting(AlertKind alertKind) {
		// Reset to the default, then also reset the copy for schedule index 1 (except signal loss and no readings)
		UserAlertProperties scheduledUserPropertiesForReset = UserAlertProperties.getDefaultUserAlert(alertKind);
		ActivitiesConnections.instance().getCGMProvider().updateAlertSettings(scheduledUserPropertiesForReset);
		// OutOfRange and NoReadings get only the first write; every other kind also gets a copy
		// with schedule index 1, which matches the schedule section's rows.
		if (alertKind != AlertKind.OutOfRange && alertKind != AlertKind.NoReadings) {
			UserAlertProperties airplanePropertiesForReset = new UserAlertProperties.Builder(scheduledUserPropertiesForReset).setAlertScheduleIndex(1).build();
			ActivitiesConnections.instance().getCGMProvider().updateAlertSettings(airplanePropertiesForReset);
		}
	}

	/**
	 * The handlers from here through onClickNavFallRate open detail screens for schedule index 0.
	 */
	public void onClickNavUrgentLow(View view) {
		startActivity(UrgentLowAlertSettingsActivity.class, 0);
	}

	public void onClickNavUrgentLowSoon(View view) {
		startActivity(UrgentLowSoonAlertSettingsActivity.class, 0);
	}

	public void onClickNavUserLow(View view) {
		startActivity(UserLowAlertSettingsActivity.class, 0);
	}

	public void onClickNavUserHigh(View view) {
		startActivity(UserHighAlertSettingsActivity.class, 0);
	}

	public void onClickNavRiseRate(View view) {
		startActivity(RiseRateAlertSettingsActivity.class, 0);
	}

	public void onClickNavNoReadings(View view) {
		startActivity(NoReadingsAlertSettingsActivity.class, 0);
	}

	public void onClickNavFallRate(View view) {
		startActivity(FallRateAlertSettingsActivity.class, 0);
	}

	/**
	 * Signal loss opens its screen without the schedule index extra.
	 */
	public void onClickNavSignalLoss(View view) {
		startActivity(SignalLossAlertSettingsActivity.class);
	}

	public void onClickAlertScheduleName(View view) {
		Intent intent = new Intent(this, AlertScheduleEditNameActivity.class);
		// Passes the current name to the editor; the name row is shown only while a schedule is
		// enabled.
		intent.putExtra("name", m_alertSchedule.getScheduleName());
		startActivity(intent);
	}

	public void onClickAlertScheduleTime(View view) {
		startActivity(AlertScheduleEditTimeActivity.class);
	}

	public void onClickAlertScheduleDays(View view) {
		startActivity(AlertScheduleEditDaysActivity.class);
	}

	/**
	 * The handlers from here to the end of the list repeat the index 0 screens for schedule index
	 * 1.
	 */
	public void onClickNavUrgentLowSchedule(View view) {
		startActivity(UrgentLowAlertSettingsActivity.class, 1);
	}

	public void onClickNavUrgentLowSoonSchedule(View view) {
		startActivity(UrgentLowSoonAlertSettingsActivity.class, 1);
	}

	public void onClickNavLowSchedule(View view) {
		startActivity(UserLowAlertSettingsActivity.class, 1);
	}

	public void onClickNavHighSchedule(View view) {
		startActivity(UserHighAlertSettingsActivity.class, 1);
	}

	public void onClickNavRiseRateSchedule(View view) {
		startActivity(RiseRateAlertSettingsActivity.class, 1);
	}

	public void onClickNavFallRateSchedule(View view) {
		startActivity(FallRateAlertSettingsActivity.class, 1);
	}

	/**
	 * Overload taking a Class; the inner call resolves to Activity.startActivity(Intent), so there
	 * is no recursion.
	 */
	private void startActivity(Class<? extends Activity> activityClazz) {
		Intent intent = new Intent(this, activityClazz);
		startActivity(intent);
	}

	/**
	 * Same as the overload above, but it also sets the schedule index extra that the detail
	 * screens read.
	 */
	private void startActivity(Class<? extends Activity> activityClazz, int alertScheduleIndex) {
		Intent intent = new Intent(this, activityClazz);
		intent.putExtra(INTENT_EXTRA_ALERT_SCHEDULE_INDEX, alertScheduleIndex);
		startActivity(intent);
	}
}
