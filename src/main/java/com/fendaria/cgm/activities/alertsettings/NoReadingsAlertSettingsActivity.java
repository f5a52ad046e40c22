/*
 * Edits the no-readings alert, with an on/off switch and a sound choice. Unlike the rate screens,
 * it has no threshold cell and always works on alert schedule 0. Settings are reloaded from the
 * CGM provider on each resume and after each save. When a second schedule exists, each save made
 * here copies the no-reading switch, threshold and sound from schedule 0 into it, so the two agree
 * on those three properties.
 */
package com.fendaria.cgm.activities.alertsettings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.DexListNavView;
import com.fendaria.cgm.activities.DexListSwitchView;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.SettingsUpdatedEventHandler;
import com.fendaria.cgm.activities.SoundHelper;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.provider.CgmService;

public class NoReadingsAlertSettingsActivity extends Activity {

    private DexListSwitchView m_switchView;
    private DexListNavView m_soundView;

    private UserAlertProperties m_settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_readings_alert_settings);

        m_switchView = findViewById(R.id.id_no_readings_alert_cell);
        m_soundView = findViewById(R.id.id_sound_cell);

        m_switchView.setSwitchCallback((compoundButton, checked) -> {
            if (m_settings == null) {
                loadSettings();
            }
            // A callback that matches the stored state writes nothing.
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
        // Schedule 0 is used unconditionally; no schedule index extra is read.
        m_settings = cgm.getAlertSettings(0).getNoReading();

        m_switchView.setSwitchChecked(m_settings.isEnabled());
        m_soundView.setEndText(getString(SoundHelper.getAlertSoundId(m_settings.getAlertSound())));
    }

    private void saveSettings() {
        ActivitiesConnections connections = ActivitiesConnections.instance();
        connections.getBusinessAnalytics().logAlertSettingsChanged(m_settings);
        CgmService cgm = connections.getCGMProvider();
        cgm.updateAlertSettings(m_settings);
        // copy the no-reading settings into the second alert schedule, if it exists
        if (cgm.getAlertSchedule(1) != null) {
            // Schedule 0 is read again after the update, so the copied values are those the
            // provider now holds rather than m_settings itself.
            setNoReadingProperties(cgm.getAlertSettings(1).getNoReading(),
                    cgm.getAlertSettings(0).getNoReading(), cgm);
        }

        SettingsUpdatedEventHandler.onSettingsUpdated();
    }

    //region Click Handlers

    public void onClickSound(View view) {
        SoundPickerHelper dialog = new SoundPickerHelper(this);
        dialog.setOnDismissListener(() -> loadSettings());
        // Opens the sound picker for schedule 0; dismissing it reloads the sound cell.
        dialog.show(AlertKind.NoReadings, 0, m_settings.getAlertSound());
    }

    //endregion

    private void setNoReadingProperties(final UserAlertProperties existing, UserAlertProperties newSettings, final CgmService service) {
        // Starts from schedule 1's existing properties, so only the enabled state, threshold and
        // sound are overwritten and every other property keeps its value.
        service.updateAlertSettings(new UserAlertProperties.Builder(existing).setIsEnabled(newSettings.isEnabled()).setThreshold(newSettings.getThreshold()).setAlertSound(newSettings.getAlertSound()).build());
    }
}
