/*
 * First wizard step: it takes the schedule name and starts the chain of setup screens. On creation
 * it switches off all seven weekdays in the carried schedule. It also overwrites the low and high
 * entries of alert settings 1 with threshold, repeat time and sound from alert settings 0, tagging
 * them with schedule index 1. onClickPositive stores a non-empty name and opens the start-time
 * step for a result. That result's JSON replaces m_alertSchedule, and onResume refills the name
 * field from it.
 */
package com.fendaria.cgm.activities.alertsettings.alertschedule.setupwizard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.model.DexAlertSchedule;
import com.fendaria.cgm.model.GsonFactory;
import com.fendaria.cgm.model.UserAlertProperties;

public class AlertScheduleNameActivity extends AlertScheduleSetupBaseActivity {
    /**
     * Request code for the start-time step; onActivityResult matches on it to accept the returned
     * schedule.
     */
    private static final int REQUEST_START_TIME = 1;
    private DexAlertSchedule m_alertSchedule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_name_alert_settings);
        m_alertSchedule = getPreviousAlertSchedule();

        setDaysToOff();
        setDefaultLowAlert();
        setDefaultHighAlert();
    }

    public void onClickPositive(View view) {
        EditText scheduleNameField = findViewById(R.id.id_schedule_name_enter);
        String scheduleName = scheduleNameField.getText().toString();

        // An empty name keeps the user on this screen with no message, and the schedule is left
        // unchanged.
        if (scheduleName.isEmpty()) {
            return;
        }

        DexAlertSchedule.Builder builder = new DexAlertSchedule.Builder(m_alertSchedule);
        builder.setScheduleName(scheduleName);
        m_alertSchedule = builder.build();

        startActivityForResult(getActivityIntent(AlertScheduleStartTimeActivity.class, m_alertSchedule), REQUEST_START_TIME);
    }

    /**
     * Each weekday is switched off in the carried schedule; the Builder copies every other field
     * unchanged.
     */
    private void setDaysToOff(){
        DexAlertSchedule.Builder builder = new DexAlertSchedule.Builder(m_alertSchedule);
        builder.setMondayEnabled(false);
        builder.setTuesdayEnabled(false);
        builder.setWednesdayEnabled(false);
        builder.setThursdayEnabled(false);
        builder.setFridayEnabled(false);
        builder.setSaturdayEnabled(false);
        builder.setSundayEnabled(false);
        m_alertSchedule = builder.build();
    }

    private void setDefaultLowAlert() {
        CgmService cgmService = ActivitiesConnections.instance().getCGMProvider();
        // Only the user low entry of settings 1 changes. The Builder starts from its current
        // values, takes threshold, repeat time and sound from settings 0, and the result is
        // written back through updateAlertSettings.
        UserAlertProperties editLowAlertProps = cgmService.getAlertSettings(1).getUserLow();
        UserAlertProperties defaultLowAlertProps = cgmService.getAlertSettings(0).getUserLow();

        cgmService.updateAlertSettings(new UserAlertProperties.Builder(editLowAlertProps)
                .setThreshold(defaultLowAlertProps.getThreshold())
                .setRepeatTime(defaultLowAlertProps.getRepeatTime())
                .setAlertSound(defaultLowAlertProps.getAlertSound())
                .setAlertScheduleIndex(1)
                .build());
    }

    private void setDefaultHighAlert() {
        CgmService cgmService = ActivitiesConnections.instance().getCGMProvider();
        UserAlertProperties editHighAlertProps = cgmService.getAlertSettings(1).getUserHigh();
        UserAlertProperties defaultHighAlertProps = cgmService.getAlertSettings(0).getUserHigh();

        // Same copy as setDefaultLowAlert, applied to the user high entry of settings 1.
        cgmService.updateAlertSettings(new UserAlertProperties.Builder(editHighAlertProps)
                .setThreshold(defaultHighAlertProps.getThreshold())
                .setRepeatTime(defaultHighAlertProps.getRepeatTime())
                .setAlertSound(defaultHighAlertProps.getAlertSound())
                .setAlertScheduleIndex(1)
                .build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode)
        {
            case REQUEST_START_TIME:
                // The returned schedule is adopted whenever the extra is present; if it is
                // missing, the current m_alertSchedule stays.
                String json = data.getStringExtra("alertSchedule");
                if (json != null) {
                    m_alertSchedule = GsonFactory.get().fromJson(json, DexAlertSchedule.class);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onResume() {
        String enteredName = m_alertSchedule.getScheduleName();
        // An empty stored name means no name has been confirmed yet, so the start and stop time
        // flags are reset to false.
        if(enteredName.isEmpty())
        {
            ActivitiesConnections.instance().getCGMProvider().getKeyValues().setUserSetAlertScheduleStopTime(false);
            ActivitiesConnections.instance().getCGMProvider().getKeyValues().setUserSetAlertScheduleStartTime(false);
        }

        EditText scheduleNameField = findViewById(R.id.id_schedule_name_enter);
        // Refilling the field on every resume shows the name as carried back from the later steps.
        scheduleNameField.setText(enteredName);
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is dismissed only when it is accepting text and a view has focus, because
        // getCurrentFocus can return null.
        if (imm.isAcceptingText()) {
            View v = getCurrentFocus();
            if (v != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }

        // With this flag cleared, the always-sound step's onResume keeps the value it read from
        // schedule 0 on its next visit.
        ActivitiesConnections.instance().getCGMProvider().getKeyValues().setUserSetAlertScheduleAlwaysSound(false);
        super.onBackPressed();
    }
}
