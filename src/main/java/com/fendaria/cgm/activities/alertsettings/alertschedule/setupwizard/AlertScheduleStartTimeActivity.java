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

public class AlertScheduleStartTimeActivity extends AlertScheduleSetupBaseActivity
{
    private static final int REQUEST_STOP_TIME = 1;

    DexAlertSchedule m_alertSchedule;

    private TimePickerDialog.OnTimeSetListener m_startTimePickerListener = new TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
            // Times of day are kept as seconds since midnight, e.g. 14:30 gives 14 * 3600 + 30 *
            // 60 = 52200.
            long startTimeOfDay = TimeUnit.HOURS.toSeconds(hourOfDay) + TimeUnit.MINUTES.toSeconds(minute);
            // The schedule is rebuilt from the current one with the new start time, then the hint
            // is refreshed.
            DexAlertSchedule.Builder builder = new DexAlertSchedule.Builder(m_alertSchedule);
            builder.setStartTime(startTimeOfDay);
            m_alertSchedule = builder.build();
            updateTimeText();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schedule_start_time_settings);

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
    	 // A start time of exactly 20:00 (72000 seconds) sets the user-chosen flag, which onResume
    	 // reads to keep 20:00 instead of replacing it with the current time.
    	 if(m_alertSchedule.getStartTime()==TimeUnit.HOURS.toSeconds(20))
	   	    {
	   	      ActivitiesConnections.instance().getCGMProvider().getKeyValues().setUserSetAlertScheduleStartTime(true);
	   	    }
    		String timeString = AppCompatValidator.formatTimeOfDay(this,
                m_alertSchedule.getStartTime());

        // Set the hint string for the time text button
        ((EditText)findViewById(R.id.id_start_time_picker)).setHint(timeString);
    }

    public void onClickStartDatePicker(View view)
    {
        // The stored seconds are split back into picker fields, e.g. 52200 gives hour 52200 / 3600
        // = 14 and minute 870 % 60 = 30.
        long startTimeOfDay = m_alertSchedule.getStartTime();

        // Extract the hour and minute from the time of day
        int hour = (int)TimeUnit.SECONDS.toHours(startTimeOfDay);
        int minute = (int)(TimeUnit.SECONDS.toMinutes(startTimeOfDay)
                % (TimeUnit.HOURS.toMinutes(1)));

        // The picker follows the device's 12 or 24 hour setting.
        boolean is24HourView = DateFormat.is24HourFormat(this);

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, m_startTimePickerListener,
                hour, minute, is24HourView);
        timePickerDialog.show();
    }

    public void onClickPositive(View view)
    {
        // The stop time step gets the current schedule, and its result comes back in
        // onActivityResult under REQUEST_STOP_TIME.
        startActivityForResult(getActivityIntent(
                AlertScheduleStopTimeActivity.class, m_alertSchedule), REQUEST_STOP_TIME);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case REQUEST_STOP_TIME:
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
        //to set the time shown on the start time selector if no time is set by the user
        String startTimeString = AppCompatValidator.formatTimeOfDay(this,m_alertSchedule.getStartTime());
        // A start time of 20:00 counts as not chosen unless the flag is set; in that case both the
        // hint and the schedule take the current hour and minute.
        if(m_alertSchedule.getStartTime()==TimeUnit.HOURS.toSeconds(20))
	       {

        	    //if the user has not selected a start time, display the current time as the hint text
        	    if(ActivitiesConnections.instance().getCGMProvider().getKeyValues().isUserSetAlertScheduleStartTime())
		    	  {
        	    	    startTimeString = AppCompatValidator.formatTimeOfDay(this,m_alertSchedule.getStartTime());

        	    	    DexAlertSchedule.Builder builder = new DexAlertSchedule.Builder(m_alertSchedule);
        	    	    builder.setStartTime(m_alertSchedule.getStartTime());
        	    	    m_alertSchedule = builder.build();
		    	  }
        	    else
        	    {
        	    	//the start time has not been set by the user,
        	    	//so use the current time of day as the start time
        	    	startTimeString = AppCompatValidator.formatTimeOfDay(this,getCurrentTimeOfDay());

        	    	DexAlertSchedule.Builder builder = new DexAlertSchedule.Builder(m_alertSchedule);
        	    	builder.setStartTime(getCurrentTimeOfDay());
        	    	m_alertSchedule = builder.build();
        	    }
	      }

        EditText startTimeEditText = findViewById(R.id.id_start_time_picker);

        startTimeEditText.setHint(startTimeString);

        super.onResume();
    }
    /**
     * Hands the edited schedule back to the previous step as RESULT_OK, so changes made here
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
