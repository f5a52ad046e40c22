/*
 * Shows one switch per weekday for the alert schedule and writes all seven back when Back is
 * pressed. The layout maps id_cell_0_0 to Sunday and id_cell_0_1 to id_cell_0_6 to Monday through
 * Saturday. onPause then announces the change, and because Back saves before the activity
 * finishes, the saved days are already stored when that happens.
 */
package com.fendaria.cgm.activities.alertsettings.alertschedule;

import android.os.Bundle;
import android.view.View;

import com.fendaria.cgm.activities.DexListSwitchView;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.SettingsUpdatedEventHandler;
import com.fendaria.cgm.model.DexAlertSchedule;
import com.fendaria.cgm.model.DexAlertSchedule.Builder;

public class AlertScheduleEditDaysActivity extends AlertScheduleEditBaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_schedule_days_settings);

        // The layout's dual button bar is hidden; leaving by Back is the only way to save.
        findViewById(R.id.dualButtonLayout).setVisibility(View.GONE);
        
        DexAlertSchedule alertSchedule = getAlertSchedule();
        setSwitchChecked(R.id.id_cell_0_1, alertSchedule.isMondayEnabled());
        setSwitchChecked(R.id.id_cell_0_2, alertSchedule.isTuesdayEnabled());
        setSwitchChecked(R.id.id_cell_0_3, alertSchedule.isWednesdayEnabled());
        setSwitchChecked(R.id.id_cell_0_4, alertSchedule.isThursdayEnabled());
        setSwitchChecked(R.id.id_cell_0_5, alertSchedule.isFridayEnabled());
        setSwitchChecked(R.id.id_cell_0_6, alertSchedule.isSaturdayEnabled());
        setSwitchChecked(R.id.id_cell_0_0, alertSchedule.isSundayEnabled());
    }

    private void setSwitchChecked(int id, boolean isChecked)
    {
        ((DexListSwitchView)findViewById(id)).setSwitchChecked(isChecked);
    }

    private boolean isSwitchChecked(int id)
    {
        return ((DexListSwitchView)findViewById(id)).isSwitchChecked();
    }

    @Override
    public void onBackPressed()
    {
        // Starts from a freshly fetched schedule so its non-day fields are kept as stored.
        Builder builder = new Builder(getAlertSchedule());
        builder.setMondayEnabled(isSwitchChecked(R.id.id_cell_0_1));
        builder.setTuesdayEnabled(isSwitchChecked(R.id.id_cell_0_2));
        builder.setWednesdayEnabled(isSwitchChecked(R.id.id_cell_0_3));
        builder.setThursdayEnabled(isSwitchChecked(R.id.id_cell_0_4));
        builder.setFridayEnabled(isSwitchChecked(R.id.id_cell_0_5));
        builder.setSaturdayEnabled(isSwitchChecked(R.id.id_cell_0_6));
        builder.setSundayEnabled(isSwitchChecked(R.id.id_cell_0_0));
        saveAlertSchedule(builder.build());
        // Saving happens before the superclass call that finishes the activity.
        super.onBackPressed();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Runs on every pause, even when no day changed.
        SettingsUpdatedEventHandler.onSettingsUpdated();
    }
}
