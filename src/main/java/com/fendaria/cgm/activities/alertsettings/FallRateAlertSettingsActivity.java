/*
 * Edits the fall-rate alert of one alert schedule: its on/off switch, its per-minute threshold and
 * its sound, all read from the CGM provider on each resume. Every edit builds a changed copy of
 * the loaded UserAlertProperties. The copy is saved through the provider, logged to analytics and
 * announced as a settings update, then the screen reloads so the cells show what was stored. The
 * threshold dialog offers the entries of a resource array in mg/dL, labelled in mmol/L when that
 * unit is in use.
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
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.provider.CgmService;

public class FallRateAlertSettingsActivity extends Activity {

    private DexListSwitchView m_switchView;
    private DexListNavView m_thresholdView;
    private DexListNavView m_soundView;

    /**
     * Last loaded fall-rate settings; null until loadSettings first runs, and replaced by each
     * reload.
     */
    private UserAlertProperties m_settings;
    private int m_alertScheduleIndex;
    /**
     * Threshold choices in mg/dL; the dialog picker's index selects from this array in both unit
     * modes.
     */
    private int[] m_thresholdValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fall_rate_alert_settings);

        // -1 is the default, so a missing extra, or an explicit -1, stops the activity with an
        // exception.
        m_alertScheduleIndex = getIntent().getIntExtra("alertScheduleIndex", -1);
        if (m_alertScheduleIndex == -1) {
            throw new IllegalArgumentException("Intent extra alertScheduleIndex must be set. ");
        }

        m_thresholdValues = getResources().getIntArray(R.array.rise_fall_rate_alert_mgdl_values);

        m_switchView = findViewById(R.id.id_fall_rate_alert_cell);
        m_thresholdView = findViewById(R.id.id_notify_me_below_cell);
        m_soundView = findViewById(R.id.id_sound_cell);

        m_switchView.setSwitchCallback((compoundButton, checked) -> {
            // Loads on demand when the callback runs before any settings have been read.
            if (m_settings == null) {
                loadSettings();
            }
            // Nothing is saved when the switch already matches the stored state.
            if (checked != m_settings.isEnabled()) {
                m_settings = new UserAlertProperties.Builder(m_settings).setIsEnabled(m_switchView.isSwitchChecked()).build();
                saveSettings();
                loadSettings();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadSettings();
    }

    private void loadSettings() {
        CgmService cgm = ActivitiesConnections.instance().getCGMProvider();
        // Fetched afresh on every call rather than cached, so changes made from the sound dialog
        // appear once it is dismissed.
        m_settings = cgm.getAlertSettings(m_alertScheduleIndex).getFallRate();

        m_switchView.setSwitchChecked(m_settings.isEnabled());
        m_thresholdView.setEndText(formatThreshold(m_settings.getThreshold()));
        m_soundView.setEndText(getString(SoundHelper.getAlertSoundId(m_settings.getAlertSound())));
    }

    private void saveSettings() {
        ActivitiesConnections connections = ActivitiesConnections.instance();
        connections.getBusinessAnalytics().logAlertSettingsChanged(m_settings);
        connections.getCGMProvider().updateAlertSettings(m_settings);
        SettingsUpdatedEventHandler.onSettingsUpdated();
    }

    /**
     * Converts the stored mg/dL rate to the user's unit and fills the value and unit name into the
     * per-minute format string.
     */
    private String formatThreshold(int rate) {
        return String.format(getString(R.string.dex_meter_entry_units_per_minute),
                MmolUtil.getLocalizedEgv(rate),
                MmolUtil.getLocalizedEgvUnits());
    }

    //region Click Handlers

    public void onClickNotifyMeBelow(View view) {
        DexDialogBuilder builder = new DexDialogBuilder(this);
        builder.setContentLayout(R.layout.dialog_alerts_notify_me, masterView -> {
            TextView unitsTextView = masterView.findViewById(R.id.units);
            TextView emptyTextView = masterView.findViewById(R.id.empty);
            String units = MmolUtil.getLocalizedEgvUnits();
            unitsTextView.setText(String.format(getString(R.string.unit_of_measurement_per_minute), units));
            emptyTextView.setText(String.format(getString(R.string.unit_of_measurement_per_minute), units));

            // A fresh helper per dialog; only the master picker is configured, with no slaves.
            AlertsNumberPickerUtil picker = new AlertsNumberPickerUtil();
            if (MmolUtil.usesMmol()) {
                double[] mmolValues = MmolUtil.convertMgdlArrayToMmolArray(m_thresholdValues);
                // If the converted threshold matches no entry within 0.001, the picker opens on
                // the first entry.
                double currentValue = MmolUtil.convertMgdlToMmol(m_settings.getThreshold());
                picker.configureMasterMmol(masterView, R.id.number_picker, mmolValues, currentValue);
            } else {
                picker.configureMaster(masterView, R.id.number_picker, m_thresholdValues, m_settings.getThreshold());
            }
        }).setPositiveButton(getString(R.string.button_text_save), editView -> {
            NumberPicker picker = editView.getRootView().findViewById(R.id.number_picker);
            // The picker value is an index, so the saved threshold always comes from the mg/dL
            // array, whatever labels were shown.
            int threshold = getAlertThresholdValue(picker.getValue());
            m_settings = new UserAlertProperties.Builder(m_settings).setThreshold(threshold).build();
            saveSettings();
            loadSettings();
        }).setNegativeButton(getString(R.string.button_text_cancel), cancelView -> {})
                .setLoggingText(getString(R.string.dex_alerts_notify_me_below))
                .setTitle(getString(R.string.dex_alerts_notify_me_below))
                .show();
    }

    public void onClickSound(View view) {
        SoundPickerHelper dialog = new SoundPickerHelper(this);
        // Reloading on dismiss refreshes the sound cell from the provider.
        dialog.setOnDismissListener(() -> loadSettings());
        dialog.show(AlertKind.RateDownAlarm, m_alertScheduleIndex, m_settings.getAlertSound());
    }

    //endregion

    private int getAlertThresholdValue(int thresholdIndex) {
        // thresholdIndex must lie within the array; the picker's 0 to length - 1 range set in
        // getNumberPicker keeps it there.
        return m_thresholdValues[thresholdIndex];
    }
}
