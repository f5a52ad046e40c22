/*
 * Edits the user low glucose alert of one alert schedule, picked by the required
 * "alertScheduleIndex" intent extra. Every edit follows the same path: copy m_settings through
 * UserAlertProperties.Builder with one field changed, then saveSettings logs it, sends it to the
 * CGM provider and announces the change, and loadSettings reads it back from the provider and
 * refreshes all four cells. m_settings is the state that every handler shares, so loadSettings
 * must run before anything reads it. m_currentHourValue and m_currentMinuteValue hold where the
 * repeat dialog opens and are seeded in onResume from the stored repeat time.
 */
package com.fendaria.cgm.activities.alertsettings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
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

public class UserLowAlertSettingsActivity extends Activity
{
    private DexListSwitchView m_switchView;
    private DexListNavView m_thresholdView;
    private DexListNavView m_repeatView;
    private DexListNavView m_soundView;

    private UserAlertProperties m_settings;
    /**
     * Index of the alert schedule whose low alert settings are edited here, taken from the intent;
     * -1 means the extra was missing.
     */
    private int m_alertScheduleIndex;

    /**
     * Hour part of the repeat time, used as the hour picker's starting value and updated when the
     * repeat dialog is saved.
     */
    private int m_currentHourValue = 0;
    /**
     * Hour choices for the repeat dialog; the last entry, 4, is also passed to the minute picker
     * as the largest hour.
     */
    private int[] m_hourValues;
    /**
     * Minute part of the repeat time, used as the minute picker's starting value and updated when
     * the repeat dialog is saved.
     */
    private int m_currentMinuteValue = 0;
    /**
     * Minute choices used when the chosen repeat hour is 0.
     */
    private int[] m_minuteValues;
    /**
     * Minute choices used when the chosen repeat hour is 1 or more.
     */
    private int[] m_minuteAlternateValues;
    /**
     * Threshold choices; a threshold picker index is mapped back through this array to the stored
     * value.
     */
    private int[] m_thresholdValues;

    /*
    //////////////////////////////////////////////////////////////////////////
    //  Activity Overrides
    //////////////////////////////////////////////////////////////////////////
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_low_alert_settings);

        // -1 is the default when the extra is absent, which the next line turns into an exception,
        // so this activity cannot start without a schedule index.
        m_alertScheduleIndex = getIntent().getIntExtra("alertScheduleIndex", -1);
        if (m_alertScheduleIndex == -1) throw new IllegalArgumentException("Intent extra alertScheduleIndex must be set. ");

        m_hourValues = new int[] { 0, 1, 2, 3, 4 };

        m_minuteValues = getResources().getIntArray(R.array.time_duration_minute_values_15x5);
        m_minuteAlternateValues = getResources().getIntArray(R.array.time_duration_minute_values_5x5);
        // The resource array for thresholds depends on whether the app shows mmol/L or mg/dL.
        int thresholdValuesID = MmolUtil.usesMmol() ? R.array.low_alert_mmol_egvs : R.array.low_alert_mgdl_egvs;
        m_thresholdValues = getResources().getIntArray(thresholdValuesID);

        m_switchView = findViewById(R.id.id_low_alert_cell);
        m_thresholdView = findViewById(R.id.id_notify_me_below_cell);
        m_repeatView = findViewById(R.id.id_repeat_cell);
        m_soundView = findViewById(R.id.id_sound_cell);

        // The callback can fire before onResume has loaded anything, so it loads settings first
        // when m_settings is still null.
        m_switchView.setSwitchCallback((buttonView, isChecked) ->
        {
            if (m_settings == null)
            {
                loadSettings();
            }

            // loadSettings calls setSwitchChecked with the stored value; if that fires this
            // callback, the states match and it returns here, so a reload does not trigger another
            // save.
            if (isChecked == m_settings.isEnabled())
                return;

            // Builds a copy of the current settings that differs only in the enabled flag.
            m_settings = new UserAlertProperties.Builder(m_settings).setIsEnabled(m_switchView.isSwitchChecked()).build();
            saveSettings();
            loadSettings();
            // The persistent notification is rebuilt after the new state is saved and read back.
            updateQuickGlanceNotification();
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Settings are reloaded on each resume so changes made on other screens show up, and this
        // must come before setCurrentRepeatDefaults, which reads m_settings.
        loadSettings();
        setCurrentRepeatDefaults();
    }

    /*
    //////////////////////////////////////////////////////////////////////////
    //  Settings
    //////////////////////////////////////////////////////////////////////////
     */
    private void loadSettings()
    {
        // The provider's copy replaces m_settings, so the cells always show what was stored and
        // not just what was picked.
        m_settings = ActivitiesConnections.instance().getCGMProvider().getAlertSettings(m_alertScheduleIndex).getUserLow();

        m_switchView.setSwitchChecked(m_settings.isEnabled());
        m_thresholdView.setEndText(formatThreshold(m_settings.getThreshold()));
        // The repeat time is shown from its total minutes, formatted by CustomViewUtil.
        m_repeatView.setEndText(CustomViewUtil.formatAlertRepeatValue(this, m_settings.getRepeatTime().getTotalMinutes()));
        m_soundView.setEndText(getString(SoundHelper.getAlertSoundId(m_settings.getAlertSound())));
    }

    private void setCurrentRepeatDefaults()
    {
        // Splits the stored repeat time into picker values: 75 minutes gives hour 1 (75 / 60) and
        // minute 15 (75 % 60).
        int totalMinutes = m_settings.getRepeatTime().getTotalMinutes();

        if (totalMinutes >= 60)
            m_currentHourValue = totalMinutes / 60;

        // Save the picked value if it is at least 1 minute.
        int minutesLessThanHour = totalMinutes % 60;
        if (minutesLessThanHour > 0)
            m_currentMinuteValue = minutesLessThanHour;
    }

    private void saveSettings()
    {
        // The change is logged to analytics before it is stored.
        ActivitiesConnections.instance().getBusinessAnalytics().logAlertSettingsChanged(m_settings);

        ActivitiesConnections.instance().getCGMProvider().updateAlertSettings(m_settings);
        // Tells other parts of the app that settings changed, after the provider holds the new
        // values.
        SettingsUpdatedEventHandler.onSettingsUpdated();
    }

    private String formatThreshold(int threshold)
    {
        // Fills the share_mgdl format with the threshold in the user's units and the unit label.
        return String.format(getString(R.string.share_mgdl), MmolUtil.getLocalizedEgv(threshold), MmolUtil.getLocalizedEgvUnits());
    }

    /*
    //////////////////////////////////////////////////////////////////////////
    //  Button handlers
    //////////////////////////////////////////////////////////////////////////
     */
    public void onClickNotifyMeBelow(View view)
    {
        // Opens a dialog with one number picker for the low threshold, starting at the stored
        // threshold.
        new DexDialogBuilder(this)
                .setContentLayout(R.layout.dialog_alerts_notify_me, dialogView ->
                {
                    TextView units = dialogView.findViewById(R.id.units);
                    units.setText(MmolUtil.getLocalizedEgvUnits());

                    AlertsNumberPickerUtil numberPickerUtil = new AlertsNumberPickerUtil();
                    // In mmol mode the picker shows converted copies of the threshold list and of
                    // the stored threshold, while m_thresholdValues itself stays unchanged.
                    if (MmolUtil.usesMmol())
                    {
                        numberPickerUtil.configureMasterMmol(dialogView, R.id.number_picker, MmolUtil.convertMgdlArrayToMmolArray(m_thresholdValues), MmolUtil.convertMgdlToMmol(m_settings.getThreshold()));
                    }
                    else
                    {
                        numberPickerUtil.configureMaster(dialogView, R.id.number_picker, m_thresholdValues, m_settings.getThreshold());
                    }
                })
                .setPositiveButton(getString(R.string.button_text_save), dialogView ->
                {
                    NumberPicker numberPicker = dialogView.getRootView().findViewById(R.id.number_picker);
                    // The picker value is an index, so index 2 saves m_thresholdValues[2]
                    // whichever units were shown.
                    int value = m_thresholdValues[numberPicker.getValue()];

                    m_settings = new UserAlertProperties.Builder(m_settings).setThreshold(value).build();
                    saveSettings();
                    loadSettings();
                    updateQuickGlanceNotification();
                })
                .setNegativeButton(getString(R.string.button_text_cancel), dialogView -> {})
                .setLoggingText(getString(R.string.dex_alerts_notify_me_below))
                .setTitle(getString(R.string.dex_alerts_notify_me_below))
                .show();
    }

    public void onClickRepeat(View view)
    {
        // Opens an hour picker and two minute pickers, each starting at the current repeat values.
        new DexDialogBuilder(this)
                .setContentLayout(R.layout.dialog_time_duration, dialogView ->
                {
                    AlertsNumberPickerUtil numberPickerUtil = new AlertsNumberPickerUtil();
                    numberPickerUtil.configureMaster(dialogView, R.id.hour_picker, m_hourValues, m_currentHourValue);

                    int maxHour = m_hourValues[m_hourValues.length - 1];
                    // Both minute pickers are set up against the hour picker, and the save handler
                    // below reads only the one that matches the chosen hour.
                    numberPickerUtil.configureSlave(dialogView, R.id.minute_picker, R.id.minute_picker2, m_minuteValues, true, maxHour, m_currentMinuteValue, 1, m_minuteAlternateValues);
                })
                .setPositiveButton(getString(R.string.button_text_save), dialogView ->
                {
                    NumberPicker hourPicker = dialogView.getRootView().findViewById(R.id.hour_picker);
                    m_currentHourValue = m_hourValues[hourPicker.getValue()];

                    NumberPicker minutePicker = dialogView.getRootView().findViewById(R.id.minute_picker);
                    NumberPicker minutePicker2 = dialogView.getRootView().findViewById(R.id.minute_picker2);
                    // Hour 0 reads the first minute picker through m_minuteValues; any other hour
                    // reads the second one through m_minuteAlternateValues.
                    if (m_currentHourValue == 0)
                    {
                        m_currentMinuteValue = m_minuteValues[minutePicker.getValue()];
                    }
                    else
                    {
                        m_currentMinuteValue = m_minuteAlternateValues[minutePicker2.getValue()];
                    }
                    
                    // Stores hour * 60 + minute; for example hour 1 and a minute value of 30 save
                    // 90 minutes.
                    updateRepeatDuration(m_currentHourValue, m_currentMinuteValue);
                })
                .setNegativeButton(getString(R.string.button_text_cancel), dialogView -> {})
                .setLoggingText(getString(R.string.dex_alerts_repeat))
                .setTitle(getString(R.string.dex_alerts_repeat))
                .show();
    }

    private void updateQuickGlanceNotification()
    {
        // Only the constructor is run for its effect; the instance is not kept.
        new PersistentNotificationBuilder(this);
    }

    private void updateRepeatDuration(int hours, int minutes)
    {
        // For example 2 hours and 15 minutes give 135 minutes, which becomes the new repeat
        // TimeSpan.
        int timeInMinutes = hours * 60 + minutes;
        TimeSpan timeSpan = TimeSpan.fromMinutes(timeInMinutes);
        m_settings = new UserAlertProperties.Builder(m_settings).setRepeatTime(timeSpan).build();
        saveSettings();
        loadSettings();
    }

    public void onClickSound(View view)
    {
        SoundPickerHelper helper = new SoundPickerHelper(this);
        // When the sound picker closes, settings are read again so the sound cell shows what is
        // now stored.
        helper.setOnDismissListener(() -> loadSettings());
        // The picker gets the alert kind, this schedule's index and the current sound so it can
        // start on it.
        helper.show(AlertKind.UserSelectLowGlucose, m_alertScheduleIndex, m_settings.getAlertSound());
    }
}
