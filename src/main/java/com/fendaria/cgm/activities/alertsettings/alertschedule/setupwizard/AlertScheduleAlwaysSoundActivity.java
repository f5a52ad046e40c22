/*
 * Final wizard step before the summary: one switch sets whether the schedule always sounds its
 * alerts. onCreate takes the schedule from getPreviousAlertSchedule and sets the switch from the
 * provider's schedule 0. Once the always-sound key-value flag is set, which both onClickPositive
 * and onBackPressed do, onResume shows the carried schedule's value instead. Going back returns
 * the schedule as JSON under "alertSchedule" with RESULT_OK.
 */
package com.fendaria.cgm.activities.alertsettings.alertschedule.setupwizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.DexListSwitchView;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.model.DexAlertSchedule;
import com.fendaria.cgm.model.GsonFactory;

public class AlertScheduleAlwaysSoundActivity extends AlertScheduleSetupBaseActivity {
    private DexAlertSchedule m_alertSchedule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_always_sound_alert_settings);
        m_alertSchedule = getPreviousAlertSchedule();
        loadSettings();
    }

    public void onClickPositive(View view) {
        // The Builder starts from the carried schedule and replaces only the always-sound flag, so
        // the name, days and other fields from earlier steps are kept.
        DexAlertSchedule.Builder builder = new DexAlertSchedule.Builder(m_alertSchedule);
        builder.setAlwaysSoundEnabled(isSwitchEnabled(R.id.id_cell_1_1));
        m_alertSchedule = builder.build();

        // Setting the flag lets onResume restore the switch from m_alertSchedule if this screen
        // appears again. The summary is opened with startActivity, so no result comes back here.
        ActivitiesConnections.instance().getCGMProvider().getKeyValues().setUserSetAlertScheduleAlwaysSound(true);
        startActivity(getActivityIntent(AlertScheduleSummaryActivity.class, m_alertSchedule));
    }

    private void loadSettings(){
        DexAlertSchedule alertSchedule = ActivitiesConnections.instance().getCGMProvider().getAlertSchedule(0);

        final DexListSwitchView switchView = findViewById(R.id.id_cell_1_1);
        // The callback is detached while the stored value is applied. It is re-attached afterwards
        // to keep the On/Off label in step with later taps.
        switchView.setSwitchCallback(null);
        switchView.setSwitchChecked(alertSchedule.isAlwaysSoundEnabled());
        switchView.setEndText(getOnOffString(alertSchedule.isAlwaysSoundEnabled()));
        switchView.setSwitchCallback((buttonView, isChecked) -> {
            switchView.setSwitchChecked(isChecked);
            switchView.setEndText(getOnOffString(isChecked));
        });
    }

    private String getOnOffString(boolean alwaysSoundEnabled) {
        return getString(alwaysSoundEnabled ? R.string.alert_text_on : R.string.alert_text_off);
    }

    private boolean isSwitchEnabled(int id) {
        final DexListSwitchView switchView = findViewById(id);
        return switchView.isSwitchChecked();
    }

    private void setSwitch(int id, boolean isChecked){
        final DexListSwitchView switchView = findViewById(id);
        switchView.setSwitchChecked(isChecked);
    }

    @Override
    public void onResume() {
        // Until the user has confirmed this step once, the switch keeps the value loadSettings
        // read from schedule 0. After that it shows the value carried in m_alertSchedule.
        boolean didUserSetAlwaysSound = ActivitiesConnections.instance().getCGMProvider().getKeyValues().isUserSetAlertScheduleAlwaysSound();
        if (didUserSetAlwaysSound) {
            setSwitch(R.id.id_cell_1_1, m_alertSchedule.isAlwaysSoundEnabled());
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        DexAlertSchedule.Builder builder = new DexAlertSchedule.Builder(m_alertSchedule);
        builder.setAlwaysSoundEnabled(isSwitchEnabled(R.id.id_cell_1_1));
        m_alertSchedule = builder.build();

        ActivitiesConnections.instance().getCGMProvider().getKeyValues().setUserSetAlertScheduleAlwaysSound(true);
        Intent resultIntent = new Intent();

        // The calling step reads this extra in its onActivityResult and replaces its own copy of
        // the schedule with it.
        resultIntent.putExtra("alertSchedule", GsonFactory.get().toJson(m_alertSchedule));
        setResult(RESULT_OK, resultIntent);
        super.onBackPressed();
    }
}
