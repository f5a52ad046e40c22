/*
 * Carries an alert schedule between setup-wizard screens as a JSON string extra. getActivityIntent
 * serializes the schedule into the intent for the next screen, and getPreviousAlertSchedule parses
 * it back from the intent that started the current screen, falling back to the default schedule
 * when no extra is present.
 */
package com.fendaria.cgm.activities.alertsettings.alertschedule.setupwizard;

import android.app.Activity;
import android.content.Intent;

import com.fendaria.cgm.model.DexAlertSchedule;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AlertScheduleSetupBaseActivity extends Activity
{
    /**
     * A single static instance serves both directions. Pretty printing only adds whitespace to the
     * JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    protected static final String ALERT_SCHEDULE_INTENT_EXTRA = "alertSchedule";

    protected DexAlertSchedule getPreviousAlertSchedule()
    {
        String alertScheduleJson = getIntent().getStringExtra(ALERT_SCHEDULE_INTENT_EXTRA);
        if (alertScheduleJson != null)
        {
            return GSON.fromJson(alertScheduleJson, DexAlertSchedule.class);
        }

        return DexAlertSchedule.getDefaultAlertSchedule();
    }

    protected Intent getActivityIntent(Class<? extends AlertScheduleSetupBaseActivity> activityClass, DexAlertSchedule alertSchedule)
    {
        Intent intentToReturn = new Intent(this, activityClass);
        intentToReturn.putExtra(ALERT_SCHEDULE_INTENT_EXTRA, GSON.toJson(alertSchedule));
        return intentToReturn;
    }
}
