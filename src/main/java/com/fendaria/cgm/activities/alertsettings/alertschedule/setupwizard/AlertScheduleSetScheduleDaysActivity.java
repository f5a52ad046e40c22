/*
 * Wizard step that sets which weekdays the schedule covers, using seven switches. onResume sets
 * each switch from m_alertSchedule, so the switches show the carried days on first display and
 * after returning from the low glucose step. onClickPositive refuses to continue while no day is
 * on. Otherwise it copies the switches into the schedule and opens the low glucose step for a
 * result. Back also copies them and returns the schedule as JSON, which here goes through a local
 * pretty-printing Gson rather than GsonFactory.
 */
package com.fendaria.cgm.activities.alertsettings.alertschedule.setupwizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fendaria.cgm.activities.DexListSwitchView;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.model.DexAlertSchedule;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AlertScheduleSetScheduleDaysActivity extends AlertScheduleSetupBaseActivity {
    /**
     * Request code for the low glucose step; onActivityResult matches on it.
     */
    private static final int REQUEST_LOW = 1;
    /**
     * Extra key that must match the "alertSchedule" name the other wizard steps read and write.
     */
    private static final String ALERT_SCHEDULE_INTENT_EXTRA = "alertSchedule";
    /**
     * Pretty printing only adds whitespace to the JSON, so other steps can parse what this one
     * writes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private DexAlertSchedule m_alertSchedule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_schedule_days_settings);
        m_alertSchedule = getPreviousAlertSchedule();
    }

    /**
     * Cell ids map to days as 0_0 Sunday, then 0_1 Monday through 0_6 Saturday. The result is true
     * only when all seven switches are off.
     */
    private boolean areAllDaysDisabled(){
        boolean monday = isSwitchChecked(R.id.id_cell_0_1);
        boolean tuesday = isSwitchChecked(R.id.id_cell_0_2);
        boolean wednesday = isSwitchChecked(R.id.id_cell_0_3);
        boolean thursday = isSwitchChecked(R.id.id_cell_0_4);
        boolean friday = isSwitchChecked(R.id.id_cell_0_5);
        boolean saturday = isSwitchChecked(R.id.id_cell_0_6);
        boolean sunday = isSwitchChecked(R.id.id_cell_0_0);

        return !monday && !tuesday && !wednesday && !thursday && !friday && !saturday && !sunday;
    }

    private boolean isSwitchChecked(int id) {
        final DexListSwitchView switchView = findViewById(id);
        return switchView.isSwitchChecked();
    }

    public void onClickPositive(View view) {
        // With no day selected the tap is ignored, and the wizard stays on this screen.
        if (areAllDaysDisabled()) {
            return;
        }

        DexAlertSchedule.Builder builder = new DexAlertSchedule.Builder(m_alertSchedule);
        builder.setMondayEnabled(isSwitchEnabled(R.id.id_cell_0_1));
        builder.setTuesdayEnabled(isSwitchEnabled(R.id.id_cell_0_2));
        builder.setWednesdayEnabled(isSwitchEnabled(R.id.id_cell_0_3));
        builder.setThursdayEnabled(isSwitchEnabled(R.id.id_cell_0_4));
        builder.setFridayEnabled(isSwitchEnabled(R.id.id_cell_0_5));
        builder.setSaturdayEnabled(isSwitchEnabled(R.id.id_cell_0_6));
        builder.setSundayEnabled(isSwitchEnabled(R.id.id_cell_0_0));
        m_alertSchedule = builder.build();

        // The low step gets the schedule with the days just chosen, and its reply replaces
        // m_alertSchedule in onActivityResult.
        startActivityForResult(getActivityIntent(AlertScheduleSetLowGlucoseActivity.class, builder.build()), REQUEST_LOW);
    }

    private boolean isSwitchEnabled(int id) {
        final DexListSwitchView switchView = findViewById(id);
        return switchView.isSwitchChecked();
    }

    private void setSwitch(int id, boolean isChecked) {
        final DexListSwitchView switchView = findViewById(id);
        switchView.setSwitchChecked(isChecked);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_LOW:
                String json = data.getStringExtra(ALERT_SCHEDULE_INTENT_EXTRA);
                if (json != null) {
                    m_alertSchedule = GSON.fromJson(json, DexAlertSchedule.class);
                }

                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs after super on every resume. After a return from the low step, it shows the
        // days carried back in that step's schedule.
        setSwitch(R.id.id_cell_0_0, m_alertSchedule.isSundayEnabled());
        setSwitch(R.id.id_cell_0_1, m_alertSchedule.isMondayEnabled());
        setSwitch(R.id.id_cell_0_2, m_alertSchedule.isTuesdayEnabled());
        setSwitch(R.id.id_cell_0_3, m_alertSchedule.isWednesdayEnabled());
        setSwitch(R.id.id_cell_0_4, m_alertSchedule.isThursdayEnabled());
        setSwitch(R.id.id_cell_0_5, m_alertSchedule.isFridayEnabled());
        setSwitch(R.id.id_cell_0_6, m_alertSchedule.isSaturdayEnabled());
    }

    @Override
    public void onBackPressed() {
        // Back saves the switches even when all are off; only the positive button requires at
        // least one day.
        DexAlertSchedule.Builder builder = new DexAlertSchedule.Builder(m_alertSchedule);
        builder.setMondayEnabled(isSwitchEnabled(R.id.id_cell_0_1));
        builder.setTuesdayEnabled(isSwitchEnabled(R.id.id_cell_0_2));
        builder.setWednesdayEnabled(isSwitchEnabled(R.id.id_cell_0_3));
        builder.setThursdayEnabled(isSwitchEnabled(R.id.id_cell_0_4));
        builder.setFridayEnabled(isSwitchEnabled(R.id.id_cell_0_5));
        builder.setSaturdayEnabled(isSwitchEnabled(R.id.id_cell_0_6));
        builder.setSundayEnabled(isSwitchEnabled(R.id.id_cell_0_0));
        m_alertSchedule = builder.build();
        Intent resultIntent = new Intent();

        resultIntent.putExtra(ALERT_SCHEDULE_INTENT_EXTRA, GSON.toJson(m_alertSchedule));
        setResult(RESULT_OK, resultIntent);
        super.onBackPressed();
    }
}
