/*
 * Shared base that reads and writes the alert schedule through the CGM provider for the schedule
 * edit screens; getAlertSchedule always asks for index 1.
 */
package com.fendaria.cgm.activities.alertsettings.alertschedule;

import android.app.Activity;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.model.DexAlertSchedule;

public class AlertScheduleEditBaseActivity extends Activity
{
    protected DexAlertSchedule getAlertSchedule()
    {
        return ActivitiesConnections.instance().getCGMProvider().getAlertSchedule(1);
    }
    
    protected void saveAlertSchedule(DexAlertSchedule alertSchedule)
    {
        ActivitiesConnections.instance().getCGMProvider().updateAlertSchedule(alertSchedule);
    }
}
