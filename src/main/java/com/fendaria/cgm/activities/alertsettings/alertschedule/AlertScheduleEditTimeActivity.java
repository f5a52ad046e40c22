/*
 * Edits the alert schedule's start and end times with the platform time picker. Times are stored
 * as seconds since midnight: a picked time is saved as hour * 3600 + minute * 60, and the stored
 * value is split back into hours and minutes when a picker opens. Each picked time is saved at
 * once and the two fields are refreshed from the stored schedule. Leaving the screen announces the
 * change through onPause.
 */
package com.fendaria.cgm.activities.alertsettings.alertschedule;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;

import com.fendaria.compat.days.AppCompatValidator;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.SettingsUpdatedEventHandler;
import com.fendaria.cgm.model.DexAlertSchedule.Builder;

import java.util.concurrent.TimeUnit;

public class AlertScheduleEditTimeActivity extends AlertScheduleEditBaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_time_settings);

        findViewById(R.id.dualButtonLayout).setVisibility(View.GONE);
        updateTimeText();
    }

    /**
     * Shows the stored times as hints, not as text, and reads the schedule again so the hints
     * match what is stored.
     */
    private void updateTimeText()
    {
        String startTime = AppCompatValidator.formatTimeOfDay(this, getAlertSchedule().getStartTime());
        ((EditText)findViewById(R.id.id_start_time_picker)).setHint(startTime);

        String endTime = AppCompatValidator.formatTimeOfDay(this, getAlertSchedule().getEndTime());
        ((EditText)findViewById(R.id.id_stop_time_picker)).setHint(endTime);
    }

    /**
     * Runs when a start time is picked; for example 7:30 saves 7 * 3600 + 30 * 60 = 27000 seconds.
     */
    private TimePickerDialog.OnTimeSetListener m_startTimePickerListener = (view, hourOfDay, minuteOfHour) ->
    {
        long time = TimeUnit.HOURS.toSeconds(hourOfDay) + TimeUnit.MINUTES.toSeconds(minuteOfHour);
        // Starts from the stored schedule so the end time and other fields are kept.
        Builder builder = new Builder(getAlertSchedule());
        builder.setStartTime(time);
        saveAlertSchedule(builder.build());
        updateTimeText();
    };
    
    /**
     * Same as the start listener, but sets the end time.
     */
    private TimePickerDialog.OnTimeSetListener m_endTimePickerListener = (view, hourOfDay, minuteOfHour) ->
    {
        long time = TimeUnit.HOURS.toSeconds(hourOfDay) + TimeUnit.MINUTES.toSeconds(minuteOfHour);
        Builder builder = new Builder(getAlertSchedule());
        builder.setEndTime(time);
        saveAlertSchedule(builder.build());
        updateTimeText();
    };
    
    public void onClickStartDatePicker(View view)
    {
        long time = getAlertSchedule().getStartTime();
        // Converts stored seconds back for the picker: 27000 seconds gives 7 hours, and 450
        // minutes % 60 gives 30 minutes.
        int hours = (int)TimeUnit.SECONDS.toHours(time);
        int minutes = (int)(TimeUnit.SECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1));
        // The picker follows the system's 12 or 24 hour setting.
        boolean use24Hour = DateFormat.is24HourFormat(this);
        new TimePickerDialog(this, m_startTimePickerListener, hours, minutes, use24Hour).show();
    }

    public void onClickEndDatePicker(View view)
    {
        long time = getAlertSchedule().getEndTime();
        int hours = (int)TimeUnit.SECONDS.toHours(time);
        int minutes = (int)(TimeUnit.SECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1));
        boolean use24Hour = DateFormat.is24HourFormat(this);
        new TimePickerDialog(this, m_endTimePickerListener, hours, minutes, use24Hour).show();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Runs on every pause, whether or not a time was picked.
        SettingsUpdatedEventHandler.onSettingsUpdated();
    }

}
