package com.fendaria.cgm.activities.event_entry;

import com.fendaria.cgm.time.TimeBase;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Date checks for the event entry screens. "Today" is the calendar day of the app's current time
 * (TimeBase) in the device's time zone.
 */
public final class EventTimeUtil
{
    private EventTimeUtil()
    {
        // utility class
    }

    /**
     * True when the time, in seconds since the epoch, falls on the same local calendar day as now.
     * Just after midnight, a time five minutes earlier counts as yesterday.
     */
    public static boolean isTimeFromToday(long timeInSeconds)
    {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(TimeUnit.SECONDS.toMillis(TimeBase.currentTimeSeconds()));
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(TimeUnit.SECONDS.toMillis(timeInSeconds));
        return now.get(Calendar.YEAR) == time.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR);
    }
}
