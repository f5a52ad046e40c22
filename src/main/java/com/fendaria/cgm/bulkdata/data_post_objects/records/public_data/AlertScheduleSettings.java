/*
 * Converts one alert schedule from the model into a flat settings object. It holds a
 * default-schedule flag, the schedule name, the enabled and always-sound flags, the enabled
 * weekdays as names, and the start and end times as "HH:mm" strings. The constructor does all the
 * work, calling each private helper once, and no other code in the class changes the fields.
 */
package com.fendaria.cgm.bulkdata.data_post_objects.records.public_data;

import com.fendaria.cgm.bulkdata.data_post_objects.Jsonifiable;
import com.fendaria.cgm.model.DexAlertSchedule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AlertScheduleSettings extends Jsonifiable
{
    private String AlertScheduleName;
    private boolean IsAlertScheduleEnabled;
    private boolean AlwaysSound;
    private boolean IsDefaultSchedule;
    private String[] DaysOfWeek = {};
    private String StartTime;
    private String EndTime;

    public AlertScheduleSettings(DexAlertSchedule alertSchedule)
    {
        // A null schedule leaves every field at its default: DaysOfWeek stays an empty array, the
        // strings stay null and the flags stay false.
        if (alertSchedule == null)
            return;

        // Only the schedule at index 0 counts as the default one.
        IsDefaultSchedule = (alertSchedule.getAlertScheduleIndex() == 0);
        AlertScheduleName = alertSchedule.getScheduleName();
        IsAlertScheduleEnabled = alertSchedule.isAlertScheduleEnabled();
        AlwaysSound = alertSchedule.isAlwaysSoundEnabled();
        DaysOfWeek = addDaysOfWeek(alertSchedule);
        StartTime = formatTime(alertSchedule.getStartTime());
        EndTime = formatTime(alertSchedule.getEndTime());
    }

    /**
     * Splits a count of seconds into whole hours and minutes, drops any leftover seconds, and pads
     * each part to two digits. For example, 27030 gives 7 hours and 30 minutes, so the result is
     * "07:30". Hours are not reduced modulo 24, so 90000 gives "25:00".
     */
    private String formatTime(long seconds)
    {
        long hours = seconds / TimeUnit.HOURS.toSeconds(1);
        long minutes = (seconds % TimeUnit.HOURS.toSeconds(1)) / TimeUnit.MINUTES.toSeconds(1);

        String formattedHours = hours < 10 ? "0" + hours : "" + hours;
        String formattedMinutes = minutes < 10 ? "0" + minutes : "" + minutes;

        return formattedHours + ":" + formattedMinutes;
    }

    /**
     * Days come out in a fixed Sunday-to-Saturday order, one entry for each enabled day; with no
     * day enabled the array is empty.
     */
    private String[] addDaysOfWeek(DexAlertSchedule alertSchedule)
    {
        List<String> daysOfWeek = new ArrayList<>();

        if (alertSchedule.isSundayEnabled())
        {
            daysOfWeek.add("Sunday");
        }

        if (alertSchedule.isMondayEnabled())
        {
            daysOfWeek.add("Monday");
        }

        if (alertSchedule.isTuesdayEnabled())
        {
            daysOfWeek.add("Tuesday");
        }

        if (alertSchedule.isWednesdayEnabled())
        {
            daysOfWeek.add("Wednesday");
        }

        if (alertSchedule.isThursdayEnabled())
        {
            daysOfWeek.add("Thursday");
        }

        if (alertSchedule.isFridayEnabled())
        {
            daysOfWeek.add("Friday");
        }

        if (alertSchedule.isSaturdayEnabled())
        {
            daysOfWeek.add("Saturday");
        }

        return daysOfWeek.toArray(new String[0]);
    }

}
