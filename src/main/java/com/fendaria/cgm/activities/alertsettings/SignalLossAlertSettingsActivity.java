/*
 * Settings screen for the no-data alert of alert schedule 0, with an on/off switch, a repeat
 * duration and a sound. onResume loads the properties from the CGM provider into m_settings and
 * fills the three cells. Each edit (switch, duration dialog or sound picker) builds new immutable
 * properties through UserAlertProperties.Builder, saves them and reloads. Saving also copies the
 * enabled flag, threshold and sound onto schedule 1's no-data properties when schedule 1 exists,
 * and then calls SettingsUpdatedEventHandler.
 */
package com.fendaria.cgm.activities.alertsettings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.DexListNavView;
import com.fendaria.cgm.activities.DexListSwitchView;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.SettingsUpdatedEventHandler;
import com.fendaria.cgm.activities.SoundHelper;
import com.fendaria.cgm.activities.controls.CustomViewUtil;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.time.TimeSpan;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.AlertKind;

public class SignalLossAlertSettingsActivity extends Activity
{
    /**
     * Replaced whole after every edit, because changes go through the Builder; it is null until
     * the first loadSettings.
     */
    private UserAlertProperties m_settings;
    /**
     * Hour choices 0 to 4; the last entry is also passed to the minute picker setup.
     */
    private int[] m_hourValues;
    /**
     * Last chosen hour and minute parts of the repeat time, used as the starting positions of the
     * duration pickers.
     */
    private int m_currentHourValue = 0;
    /**
     * Minute choices read from the first minute picker when the hour is 0.
     */
    private int[] m_minuteValues;
    /**
     * Minute choices read from the second minute picker when the hour is not 0.
     */
    private int[] m_minuteAlternateValues;
    private int m_currentMinuteValue = 0;
    private DexListSwitchView m_switchView;
    private DexListNavView m_repeatTimeView;
    private DexListNavView m_soundView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signal_loss_alert_settings);
        m_hourValues = new int[]{0, 1, 2, 3, 4};
        m_minuteValues = getResources().getIntArray(R.array.time_duration_minute_values_20x5_no_0);
        m_minuteAlternateValues = getResources().getIntArray(R.array.time_duration_minute_values_5x5);

        m_switchView = findViewById(R.id.id_signal_loss_alert_cell);
        m_repeatTimeView = findViewById(R.id.id_for_more_then_cell);
        m_soundView = findViewById(R.id.id_sound_cell);

        m_switchView.setSwitchCallback((buttonView, isChecked) ->
        {
            // The switch can fire before onResume has loaded the settings.
            if (m_settings == null)
                loadSettings();

            // Saves only on a real change, so if loadSettings' setSwitchChecked fires this
            // callback with the stored value, nothing is saved again.
            if (isChecked != m_settings.isEnabled())
            {
                UserAlertProperties.Builder settingsBuilder = new UserAlertProperties.Builder(m_settings);
                settingsBuilder.setIsEnabled(m_switchView.isSwitchChecked());
                m_settings = settingsBuilder.build();

                // Reload so the cells show what the provider now stores.
                saveSettings();
                loadSettings();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        loadSettings();
        // Needs m_settings from loadSettings, so the order matters.
        setCurrentRepeatDefaults();
    }

    private void loadSettings()
    {
        CgmService cgm = ActivitiesConnections.instance().getCGMProvider();
        m_settings = cgm.getAlertSettings(0).getNoData();

        m_switchView.setSwitchChecked(m_settings.isEnabled());
        m_repeatTimeView.setEndText(CustomViewUtil.formatAlertRepeatValue(this, m_settings.getRepeatTime().getTotalMinutes()));
        m_soundView.setEndText(getString(SoundHelper.getAlertSoundId(m_settings.getAlertSound())));
    }

    private void saveSettings()
    {
        ActivitiesConnections.instance().getBusinessAnalytics().logAlertSettingsChanged(m_settings);

        CgmService cgm = ActivitiesConnections.instance().getCGMProvider();
        cgm.updateAlertSettings(m_settings);

        // Keeps schedule 1's no-data alert in step with schedule 0, but only if a second schedule
        // exists.
        if (cgm.getAlertSchedule(1) != null)
            setSignalLossAlertProperties(cgm.getAlertSettings(1).getNoData(), cgm.getAlertSettings(0).getNoData(), cgm);

        SettingsUpdatedEventHandler.onSettingsUpdated();
    }

    private void setCurrentRepeatDefaults()
    {
        // Splits the stored minutes into picker parts, e.g. 90 gives hour 1 and minute 30; a part
        // that works out to 0 leaves its field unchanged.
        int totalMinutes = m_settings.getRepeatTime().getTotalMinutes();

        if (totalMinutes >= 60)
            m_currentHourValue = totalMinutes / 60;

        int minutes = totalMinutes % 60;
        if (minutes > 0)
            m_currentMinuteValue = minutes;
    }

    public void onClickNotifyForMoreThan(View view)
    {
        new DexDialogBuilder(this).setContentLayout(R.layout.dialog_time_duration, (contentView) ->
        {
            AlertsNumberPickerUtil pickerUtil = new AlertsNumberPickerUtil();

            // The hour picker drives the two minute pickers through AlertsNumberPickerUtil, with
            // the two minute arrays as their value sets.
            pickerUtil.configureMaster(contentView, R.id.hour_picker, m_hourValues, m_currentHourValue);
            pickerUtil.configureSlave(contentView, R.id.minute_picker, R.id.minute_picker2, m_minuteValues, true, m_hourValues[m_hourValues.length - 1], m_currentMinuteValue, 1, m_minuteAlternateValues);
        }).setPositiveButton(getString(R.string.button_text_save), (buttonView) ->
        {
            View rootView = buttonView.getRootView();
            NumberPicker hourPicker = rootView.findViewById(R.id.hour_picker);
            // Picker values are indexes into the arrays, not minutes.
            m_currentHourValue = m_hourValues[hourPicker.getValue()];

            NumberPicker minutePicker = rootView.findViewById(R.id.minute_picker);
            NumberPicker minutePicker2 = rootView.findViewById(R.id.minute_picker2);
            // Hour 0 reads the first minute picker; any other hour reads the second, e.g. hour 1
            // with index i gives m_minuteAlternateValues[i].
            if (m_currentHourValue == 0)
                m_currentMinuteValue = m_minuteValues[minutePicker.getValue()];
            else
                m_currentMinuteValue = m_minuteAlternateValues[minutePicker2.getValue()];
            updateDuration(m_currentHourValue, m_currentMinuteValue);
        }).setNegativeButton(getString(R.string.button_text_cancel), (buttonView) ->
        {
        }).setLoggingText(getString(R.string.dex_alerts_for_more_than))
                .setTitle(getString(R.string.dex_alerts_for_more_than)).show();
    }

    private void updateDuration(int hour, int minute)
    {
        // E.g. 1 hour and 15 minutes gives 75 minutes.
        TimeSpan ts = TimeSpan.fromMinutes(hour * 60 + minute);

        // A zero duration turns the alert off and stores 20 minutes instead, so the saved repeat
        // time is never 0.
        boolean enabled = ts.getTotalMinutes() != 0 && m_settings.isEnabled();

        if (ts.getTotalMinutes() == 0)
            ts = TimeSpan.fromMinutes(20);

        UserAlertProperties.Builder builder = new UserAlertProperties.Builder(m_settings);
        builder.setIsEnabled(enabled);
        builder.setRepeatTime(ts);
        m_settings = builder.build();
        saveSettings();
        loadSettings();
    }

    public void onClickSound(View v)
    {
        SoundPickerHelper soundPickerHelper = new SoundPickerHelper(this);
        soundPickerHelper.setOnDismissListener(this::loadSettings);
        // Opens the picker for AlertKind.OutOfRange in schedule 0, and loadSettings runs again
        // when the picker closes.
        soundPickerHelper.show(AlertKind.OutOfRange, 0, m_settings.getAlertSound());
    }

    private void setSignalLossAlertProperties(UserAlertProperties from, UserAlertProperties to, CgmService cgm)
    {
        // Starts from every value of from and overwrites only the enabled flag, threshold and
        // sound with those of to.
        UserAlertProperties.Builder builder = new UserAlertProperties.Builder(from);
        builder.setIsEnabled(to.isEnabled());
        builder.setThreshold(to.getThreshold());
        builder.setAlertSound(to.getAlertSound());
        cgm.updateAlertSettings(builder.build());
    }
}
