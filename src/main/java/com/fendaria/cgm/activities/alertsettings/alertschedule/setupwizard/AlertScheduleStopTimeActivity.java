package com.fendaria.cgm.activities.alertsettings.alertschedule.setupwizard;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import com.fendaria.compat.days.AppCompatValidator;
import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.model.DexAlertSchedule;
import com.fendaria.cgm.model.GsonFactory;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class AlertScheduleStopTimeActivity extends AlertScheduleSetupBaseActivity
{
    private static final int REQUEST_DAYS = 1;

    DexAlertSchedule m_alertSchedule;
    private TimePickerDialog.OnTimeSetListener m_endTimePickerListener = new TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
            // Times of day are kept as seconds since midnight, e.g. 07:15 gives 7 * 3600 + 15 * 60
            // = 26100.
            long endTimeOfDay = TimeUnit.HOURS.toSeconds(hourOfDay) + TimeUnit.MINUTES.toSeconds(minute);
            // The schedule is rebuilt from the current one with the new end time, then the hint is
            // refreshed.
            DexAlertSchedule.Builder builder = new DexAlertSchedule.Builder(m_alertSchedule);
            builder.setEndTime(endTimeOfDay);
            m_alertSchedule = builder.build();
            updateTimeText();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schedule_stop_time_settings);

        m_alertSchedule = getPreviousAlertSchedule();
    }



    private long getCurrentTimeOfDay()
    {
        Calendar now = Calendar.getInstance();

        return TimeUnit.HOURS.toSeconds(now.get(Calendar.HOUR_OF_DAY))
                + TimeUnit.MINUTES.toSeconds(now.get(Calendar.MINUTE));
    }


    final void updateTimeText()
    {
  	  // An end time of exactly 08:00 (28800 seconds) sets the user-chosen flag, which onResume
  	  // reads to keep 08:00 instead of replacing it with the current time.
  	  if(m_alertSchedule.getEndTime()==TimeUnit.HOURS.toSeconds(8))
  	    {
  	      ActivitiesConnections.instance().getCGMProvider().getKeyValues().setUserSetAlertScheduleStopTime(true);
  	    }

        String timeString = AppCompatValidator.formatTimeOfDay(this, m_alertSchedule.getEndTime());

        // Set the hint string for the time text button
        ((EditText)findViewById(R.id.id_stop_time_picker)).setHint(timeString);
    }

    public void onClickEndDatePicker(View view)
    {
        // The stored seconds are split back into picker fields, e.g. 26100 gives hour 26100 / 3600
        // = 7 and minute 435 % 60 = 15.
        long endTimeOfDay = m_alertSchedule.getEndTime();

        // Extract the hour and minute from the time of day
        int hour = (int)TimeUnit.SECONDS.toHours(endTimeOfDay);
        int minute = (int)(TimeUnit.SECONDS.toMinutes(endTimeOfDay)
                % TimeUnit.HOURS.toMinutes(1));

        // The picker follows the device's 12 or 24 hour setting.
        boolean is24HourView = DateFormat.is24HourFormat(this);

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, m_endTimePickerListener,
                hour, minute, is24HourView);
        timePickerDialog.show();
    }

    public void onClickPositive(View view)
    {
        // The days step gets the current schedule, and its result comes back in onActivityResult
        // under REQUEST_DAYS.
        startActivityForResult(getActivityIntent(
                AlertScheduleSetScheduleDaysActivity.class, m_alertSchedule), REQUEST_DAYS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case REQUEST_DAYS:
            {
                String alertScheduleJson = data.getStringExtra(ALERT_SCHEDULE_INTENT_EXTRA);
                // The schedule is only replaced when the returned intent carries one, so the
                // current schedule stays otherwise.
                if (alertScheduleJson != null)
                {
                    m_alertSchedule = GsonFactory.get().fromJson(
                            alertScheduleJson, DexAlertSchedule.class);
                }
                break;
            }
            // Not sure what caused this result to be called, call the super activity method
            default:
            {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onResume()
    {
        //to set the time shown on the stop time selector if no time is set by the user
        String endTimeString = AppCompatValidator.formatTimeOfDay(this,m_alertSchedule.getEndTime());
        // An end time of 08:00 counts as not chosen unless the flag is set; in that case both the
        // hint and the schedule take the current hour and minute.
        if(m_alertSchedule.getEndTime()==TimeUnit.HOURS.toSeconds(8))
       {

    	    //if the user has not selected a stop time, display the current time as the hint text
    	    if(ActivitiesConnections.instance().getCGMProvider().getKeyValues().isUserSetAlertScheduleStopTime())
	    	  {
    	    	    endTimeString = AppCompatValidator.formatTimeOfDay(this,m_alertSchedule.getEndTime());

    	    	    DexAlertSchedule.Builder builder = new DexAlertSchedule.Builder(m_alertSchedule);
    	    	    builder.setEndTime(m_alertSchedule.getEndTime());
    	    	    m_alertSchedule = builder.build();
	    	  }
    	    else
    	    {
    	    	//the stop time has not been set by the user,
    	    	//so use the current time of day as the stop time
    	    	endTimeString = AppCompatValidator.formatTimeOfDay(this,getCurrentTimeOfDay());

    	    	DexAlertSchedule.Builder builder = new DexAlertSchedule.Builder(m_alertSchedule);
    	    	builder.setEndTime(getCurrentTimeOfDay());
    	    	m_alertSchedule = builder.build();
    	    }
      }
        EditText startTimeEditText = findViewById(R.id.id_stop_time_picker);

        startTimeEditText.setHint(endTimeString);

        super.onResume();
    }
    /**
     * Hands the edited schedule back to the start time step as RESULT_OK, so changes made here
     * survive going back.
     */
    @Override
    public void onBackPressed()
    {
        //The activity need to return the modified m_alertSchedule here
        String editedAlertScheduleJson = GsonFactory.get().toJson(m_alertSchedule);
        // The schedule need to be returned:
        Intent intentWithUpdatedGson = new Intent();
        intentWithUpdatedGson.putExtra(ALERT_SCHEDULE_INTENT_EXTRA,
        		editedAlertScheduleJson);
        setResult(Activity.RESULT_OK, intentWithUpdatedGson);
        // Super must be called last, otherwise, result data does not get sent back to the
        // calling activity
        super.onBackPressed();
    }
}
