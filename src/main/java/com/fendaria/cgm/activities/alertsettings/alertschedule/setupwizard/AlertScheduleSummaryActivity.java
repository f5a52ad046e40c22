/*
 * Final screen of the alert schedule setup wizard, which shows the schedule and, when confirmed,
 * saves it. onCreate reads the schedule from the base activity through getPreviousAlertSchedule
 * and fills six list rows: name, always-sound state, time range, days, and the low and high
 * thresholds of alert settings index 1. Confirming clears two user-set time flags. Then, on an IO
 * thread, it marks named values for upload, saves the schedule, and copies selected fields of six
 * alerts from alert settings index 0 into index 1. When that finishes, it goes back to
 * AlertsActivity on the main thread.
 */
package com.fendaria.cgm.activities.alertsettings.alertschedule.setupwizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.DexListNavView;
import com.fendaria.cgm.activities.MmolUtil;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.activities.alertsettings.AlertsActivity;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.DexAlertSchedule;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.compat.days.AppCompatValidator;
import com.fendaria.compat.days.Weekday;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AlertScheduleSummaryActivity extends AlertScheduleSetupBaseActivity
{

    private static final String LOG_TAG = "AlertScheduleSummaryActivity";

    /**
     * Subscription created by saveAlertSettings, so it stays null until the positive action runs;
     * onDestroy disposes it so the background save chain is cut off and its completion callback
     * does not start navigation from a destroyed activity.
     */
    private Disposable m_disposable;

    /**
     * Formats the schedule's start and end times with the application context, so it needs no
     * activity instance. A null schedule is logged and yields the bare separator " - " instead of
     * throwing. Otherwise the result is, for example, a 22:00 start and 07:00 end joined as "22:00
     * - 07:00", in whatever form formatTimeOfDay produces.
     */
    public static String formatTimeString (final DexAlertSchedule in_AlertSchedule)
    {
        String timeString = " - ";

        if (in_AlertSchedule == null)
        {
            Log2.error(LOG_TAG, "alertSchedule is null! Attempting to access getStartTime() and getEndTime() on a null object");
            return timeString;
        }

        String startTime = AppCompatValidator.formatTimeOfDay(TheApplicationContext.getApplicationContext(), in_AlertSchedule.getStartTime());
        String endTime = AppCompatValidator.formatTimeOfDay(TheApplicationContext.getApplicationContext(), in_AlertSchedule.getEndTime());

        timeString = startTime + " - " + endTime;
        return timeString;
    }

    /**
     * Collapses the seven day flags into one localized label where possible. A null schedule is
     * logged and returns an empty string.
     */
    public static String formatDaysString (final DexAlertSchedule in_AlertSchedule)
    {
        String daysString = "";

        if (in_AlertSchedule == null)
        {
            Log2.error(LOG_TAG, "alertSchedule is null! Attempting to formatDaysString with a null object");
            return daysString;
        }

        final boolean m = in_AlertSchedule.isMondayEnabled();
        final boolean tu = in_AlertSchedule.isTuesdayEnabled();
        final boolean w = in_AlertSchedule.isWednesdayEnabled();
        final boolean th = in_AlertSchedule.isThursdayEnabled();
        final boolean f = in_AlertSchedule.isFridayEnabled();
        final boolean sa = in_AlertSchedule.isSaturdayEnabled();
        final boolean su = in_AlertSchedule.isSundayEnabled();

        boolean isEveryDaySelected;
        boolean isWeekendSelected;
        boolean isWeekdaysSelected;
        boolean isNoDaysSelected;
        // Each pattern must match all seven flags exactly, so Saturday alone, or Monday to
        // Saturday, matches none of them and falls through to the itemized branch.
        isEveryDaySelected = (m && tu && w && th && f && sa && su);
        isWeekendSelected = (!m && !tu && !w && !th && !f && sa && su);
        isWeekdaysSelected = (m && tu && w && th && f && !sa && !su);
        isNoDaysSelected = (!m && !tu && !w && !th && !f && !sa && !su);

        if (isEveryDaySelected)
        {
            daysString = TheApplicationContext.getApplicationContext().getString(R.string.schedule_every_day);
        }
        else if (isWeekendSelected)
        {
            daysString = TheApplicationContext.getApplicationContext().getString(R.string.schedule_weekends);
        }
        else if (isWeekdaysSelected)
        {
            daysString = TheApplicationContext.getApplicationContext().getString(R.string.schedule_weekdays);
        }
        else if (isNoDaysSelected)
        {
            daysString = TheApplicationContext.getApplicationContext().getString(R.string.schedule_no_days_selected);
        }
        else
        {

            //The rare case when none of the 4 cases above match. Itemize it out one by one.
            final boolean[] dayEnabledArray = new boolean[]{m, tu, w, th, f, sa, su};

            StringBuilder stringBuilder = new StringBuilder();
            // Example: Monday, Wednesday and Friday enabled gives indexes 0, 2 and 4, producing
            // their short names each followed by a space, so the result keeps a trailing space.
            for (int i = 0; i < 7; i++)
            {
                if (dayEnabledArray[i])
                {
                    final String weekDayString = AppCompatValidator.getShortenedDayOfWeek(Weekday.values()[i]);
                    stringBuilder.append(weekDayString).append(" ");
                }
            }
            daysString = stringBuilder.toString();
        }

        return daysString;
    }

    /**
     * Unlike the static formatters, this path dereferences the schedule directly, so
     * getPreviousAlertSchedule must return a non-null schedule here or the screen fails on
     * creation.
     */
    @Override
    protected void onCreate (final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_settings_summary);

        DexAlertSchedule alertSchedule = getPreviousAlertSchedule();

        setEndText(R.id.id_cell_0_0, alertSchedule.getScheduleName());
        setEndText(R.id.id_cell_0_1, getOnOffString(alertSchedule.isAlwaysSoundEnabled()));
        setEndText(R.id.id_cell_1_0, formatTimeString(alertSchedule));
        setEndText(R.id.id_cell_1_1, formatDaysString(alertSchedule));

        // Thresholds come from alert settings index 1, the same set that saveAlertSettings later
        // overwrites. They are converted for display by MmolUtil, and share_mgdl is filled with
        // the localized value followed by its units string.
        AlertSettings alertSettings = ActivitiesConnections.instance().getCGMProvider().getAlertSettings(1);

        setEndText(R.id.id_cell_2_0, String.format(getString(R.string.share_mgdl), MmolUtil.getLocalizedEgv(alertSettings.getUserLow().getThreshold()), MmolUtil.getLocalizedEgvUnits()));
        setEndText(R.id.id_cell_2_1, String.format(getString(R.string.share_mgdl), MmolUtil.getLocalizedEgv(alertSettings.getUserHigh().getThreshold()), MmolUtil.getLocalizedEgvUnits()));

    }

    /**
     * Disposing before super.onDestroy stops the pending subscription while the activity is still
     * valid.
     */
    @Override
    public void onDestroy ()
    {
        if (m_disposable != null)
        {
            m_disposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * The view with this id must be a DexListNavView, otherwise the cast throws
     * ClassCastException.
     */
    private void setEndText (final int in_ViewId, final String in_Text)
    {
        ((DexListNavView) findViewById(in_ViewId)).setEndText(in_Text);
    }

    private String getOnOffString (final boolean in_IsOn)
    {
        return getString(in_IsOn ? R.string.alert_text_on : R.string.alert_text_off);
    }

    public void onClickPositive (final View view)
    {
        saveAlertSettings();
    }

    private void saveAlertSettings ()
    {
        // Both flags are reset synchronously on the calling thread, before the background work is
        // scheduled.
        ActivitiesConnections.instance().getCGMProvider().getKeyValues().setUserSetAlertScheduleStopTime(false);
        ActivitiesConnections.instance().getCGMProvider().getKeyValues().setUserSetAlertScheduleStartTime(false);

        // Every step inside the emitter runs in order on Schedulers.io(). onComplete is only
        // reached after all writes succeed, and observeOn moves the completion callback to the
        // main thread so it can start an activity. An exception in any step skips the remaining
        // writes and the return navigation, because subscribe() registers no error handler.
        m_disposable = Observable.create(in_Emitter ->
                                         {
                                             final CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();
                                             cgmProvider.getKeyValues().setNamedValueNeedsUpload(true);
                                             // The schedule is fetched again from the base
                                             // activity on the IO thread and saved before the
                                             // alert copies.
                                             cgmProvider.updateAlertSchedule(getPreviousAlertSchedule());

                                             // Copy values from alert settings 0 into the alerts of alert settings 1
                                             alertBuilder(AlertProperties.FALLRATE, cgmProvider);
                                             alertBuilder(AlertProperties.RISERATE, cgmProvider);
                                             alertBuilder(AlertProperties.URGENTLOW, cgmProvider);
                                             alertBuilder(AlertProperties.URGENTLOWSOON, cgmProvider);
                                             alertBuilder(AlertProperties.NOREADINGS, cgmProvider);
                                             alertBuilder(AlertProperties.SIGNALLOSS, cgmProvider);

                                             in_Emitter.onComplete();

                                         })
                                 .subscribeOn(Schedulers.io())
                                 .observeOn(AndroidSchedulers.mainThread())
                                 .doOnComplete(this::returnToAlertsActivity)
                                 .subscribe();
    }

    /**
     * Selects which alert alertBuilder copies. saveAlertSettings calls it once per constant,
     * starting with FALLRATE, so declaration order does not set the save order.
     */
    enum AlertProperties
    {
        RISERATE, FALLRATE, URGENTLOW, URGENTLOWSOON, NOREADINGS, SIGNALLOSS;
    }

    /**
     * CLEAR_TOP brings back an AlertsActivity already in the task and removes the wizard screens
     * above it. NEW_TASK lets the intent start even from a context without a task.
     */
    private void returnToAlertsActivity ()
    {
        final Intent intent = new Intent(this, AlertsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Every case reads the same alert from alert settings index 1, which becomes the base, and
     * from index 0, which supplies values, then passes both to a setter that persists the merge.
     * getAlertSettings is called fresh for each argument, and SIGNALLOSS maps to getNoData.
     */
    private void alertBuilder (final AlertProperties type, final CgmService in_CGMprovider)
    {
        switch (type)
        {
            case RISERATE:
                setFallAndRiseAlertProperties(
                        in_CGMprovider.getAlertSettings(1).getRiseRate(),
                        in_CGMprovider.getAlertSettings(0).getRiseRate(),
                        in_CGMprovider);
                break;
            case URGENTLOW:
                setULAlertProperties(
                        in_CGMprovider.getAlertSettings(1).getUrgentLow(),
                        in_CGMprovider.getAlertSettings(0).getUrgentLow(),
                        in_CGMprovider);
                break;
            case URGENTLOWSOON:
                setULSAlertProperties(
                        in_CGMprovider.getAlertSettings(1).getUrgentLowSoon(),
                        in_CGMprovider.getAlertSettings(0).getUrgentLowSoon(),
                        in_CGMprovider);
                break;
            case NOREADINGS:
                setNoReadingAndSignalLossAlertProperties(
                        in_CGMprovider.getAlertSettings(1).getNoReading(),
                        in_CGMprovider.getAlertSettings(0).getNoReading(),
                        in_CGMprovider);
                break;
            case SIGNALLOSS:
                setNoReadingAndSignalLossAlertProperties(
                        in_CGMprovider.getAlertSettings(1).getNoData(),
                        in_CGMprovider.getAlertSettings(0).getNoData(),
                        in_CGMprovider);
                break;
            case FALLRATE:
                setFallAndRiseAlertProperties(
                        in_CGMprovider.getAlertSettings(1).getFallRate(),
                        in_CGMprovider.getAlertSettings(0).getFallRate(),
                        in_CGMprovider);
                break;
        }
    }

    /**
     * The builder is seeded from the index-1 alert, so fields not set here keep that alert's
     * values. Only enabled state, threshold and sound are taken from index 0 before
     * updateAlertSettings stores the result.
     */
    private void setFallAndRiseAlertProperties (final UserAlertProperties in_HighAlertSettings,
                                                final UserAlertProperties in_DefaultAlertSettings,
                                                final CgmService in_CgmProvider)
    {
        final UserAlertProperties newAlertSettings = new UserAlertProperties.Builder(in_HighAlertSettings)
                .setIsEnabled(in_DefaultAlertSettings.isEnabled())
                .setThreshold(in_DefaultAlertSettings.getThreshold())
                .setAlertSound(in_DefaultAlertSettings.getAlertSound())
                .build();

        in_CgmProvider.updateAlertSettings(newAlertSettings);
    }

    /**
     * Copies the same three fields as the rise and fall case, enabled state, threshold and sound
     * from index 0, and is shared by the no-reading and no-data alerts.
     */
    private void setNoReadingAndSignalLossAlertProperties (final UserAlertProperties in_HighAlertSettings,
                                                           final UserAlertProperties in_DefaultAlertSettings,
                                                           final CgmService in_CgmProvider)
    {
        final UserAlertProperties newAlertSettings = new UserAlertProperties.Builder(in_HighAlertSettings)
                .setIsEnabled(in_DefaultAlertSettings.isEnabled())
                .setThreshold(in_DefaultAlertSettings.getThreshold())
                .setAlertSound(in_DefaultAlertSettings.getAlertSound())
                .build();

        in_CgmProvider.updateAlertSettings(newAlertSettings);
    }

    /**
     * Copies enabled state, repeat time and sound from index 0, but not the threshold, which stays
     * as in the index-1 alert.
     */
    private void setULSAlertProperties (final UserAlertProperties in_HighAlertSettings,
                                        final UserAlertProperties in_DefaultAlertSettings,
                                        final CgmService in_CgmProvider)
    {
        final UserAlertProperties newAlertSettings = new UserAlertProperties.Builder(in_HighAlertSettings)
                .setIsEnabled(in_DefaultAlertSettings.isEnabled())
                .setRepeatTime(in_DefaultAlertSettings.getRepeatTime())
                .setAlertSound(in_DefaultAlertSettings.getAlertSound())
                .build();

        in_CgmProvider.updateAlertSettings(newAlertSettings);
    }

    /**
     * Only the sound is copied from index 0. Enabled state, threshold and every other field stay
     * as they were in the index-1 alert.
     */
    private void setULAlertProperties (final UserAlertProperties in_HighAlertSettings,
                                       final UserAlertProperties in_DefaultAlertSettings,
                                       final CgmService in_CgmProvider)
    {
        final UserAlertProperties newAlertSettings = new UserAlertProperties.Builder(in_HighAlertSettings)
                .setAlertSound(in_DefaultAlertSettings.getAlertSound())
                .build();

        in_CgmProvider.updateAlertSettings(newAlertSettings);
    }
}
