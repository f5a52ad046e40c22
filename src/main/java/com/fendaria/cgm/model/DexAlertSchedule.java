package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * An alert schedule: a named, enabled or disabled window of the day on chosen weekdays. Index 0 is
 * the always-on default schedule and index 1 the user's schedule. Start and end times are seconds
 * since local midnight; an end time at or before the start time means the window runs past
 * midnight.
 *
 * <p>The schedule index is the table's primary key, so writing a schedule replaces the stored one
 * with the same index. Instances are immutable; use Builder to make a changed copy.</p>
 */
@DatabaseTable(createVersion = 5)
public class DexAlertSchedule
{
    private static final int DEFAULT_ALERT_SCHEDULE_INDEX = 1;
    private static final long DEFAULT_START_TIME = TimeUnit.HOURS.toSeconds(20);
    private static final long DEFAULT_END_TIME = TimeUnit.HOURS.toSeconds(8);

    /**
     * When a schedule was last built in this process, or null if none has been since start-up.
     * getDefaultAlertSchedule does not set it. It is not stored in the database.
     */
    private static volatile SystemTime s_recordedTimeStamp = null;

    @DatabasePrimaryKey
    @DatabaseColumn("alert_schedule_index")
    private int m_alertScheduleIndex;

    @DatabaseColumn("alert_schedule_enabled")
    private boolean m_alertScheduleEnabled;

    @DatabaseColumn("always_sound_enabled")
    private boolean m_alwaysSoundEnabled;

    @DatabaseColumn("schedule_name")
    private String m_scheduleName;

    @DatabaseColumn("start_time")
    private long m_startTime;

    @DatabaseColumn("end_time")
    private long m_endTime;

    @DatabaseColumn("monday_enabled")
    private boolean m_mondayEnabled;

    @DatabaseColumn("tuesday_enabled")
    private boolean m_tuesdayEnabled;

    @DatabaseColumn("wednesday_enabled")
    private boolean m_wednesdayEnabled;

    @DatabaseColumn("thursday_enabled")
    private boolean m_thursdayEnabled;

    @DatabaseColumn("friday_enabled")
    private boolean m_fridayEnabled;

    @DatabaseColumn("saturday_enabled")
    private boolean m_saturdayEnabled;

    @DatabaseColumn("sunday_enabled")
    private boolean m_sundayEnabled;

    /**
     * <p>For the database and Gson only !</p>
     */
    private DexAlertSchedule()
    {
    }

    /**
     * Argument order: index, enabled, always-sound, name, start, end, then Monday through Sunday.
     * Sets the recorded time stamp.
     */
    public DexAlertSchedule(int alertScheduleIndex,
                            boolean alertScheduleEnabled,
                            boolean alwaysSoundEnabled,
                            String scheduleName,
                            long startTime,
                            long endTime,
                            boolean mondayEnabled,
                            boolean tuesdayEnabled,
                            boolean wednesdayEnabled,
                            boolean thursdayEnabled,
                            boolean fridayEnabled,
                            boolean saturdayEnabled,
                            boolean sundayEnabled)
    {
        m_alertScheduleIndex = alertScheduleIndex;
        m_alertScheduleEnabled = alertScheduleEnabled;
        m_alwaysSoundEnabled = alwaysSoundEnabled;
        m_scheduleName = scheduleName;
        m_startTime = startTime;
        m_endTime = endTime;
        m_mondayEnabled = mondayEnabled;
        m_tuesdayEnabled = tuesdayEnabled;
        m_wednesdayEnabled = wednesdayEnabled;
        m_thursdayEnabled = thursdayEnabled;
        m_fridayEnabled = fridayEnabled;
        m_saturdayEnabled = saturdayEnabled;
        m_sundayEnabled = sundayEnabled;
        s_recordedTimeStamp = SystemTime.getCurrentSystemTime();
    }

    /**
     * A new, unnamed schedule at index 1: enabled, always sound on, 20:00 to 08:00 on every day.
     * The name is the empty string, which the setup wizard reads as "not named yet".
     */
    public static DexAlertSchedule getDefaultAlertSchedule()
    {
        DexAlertSchedule schedule = new DexAlertSchedule();
        schedule.m_alertScheduleIndex = DEFAULT_ALERT_SCHEDULE_INDEX;
        schedule.m_alertScheduleEnabled = true;
        schedule.m_alwaysSoundEnabled = true;
        schedule.m_scheduleName = "";
        schedule.m_startTime = DEFAULT_START_TIME;
        schedule.m_endTime = DEFAULT_END_TIME;
        schedule.m_mondayEnabled = true;
        schedule.m_tuesdayEnabled = true;
        schedule.m_wednesdayEnabled = true;
        schedule.m_thursdayEnabled = true;
        schedule.m_fridayEnabled = true;
        schedule.m_saturdayEnabled = true;
        schedule.m_sundayEnabled = true;
        return schedule;
    }

    /**
     * When a schedule was last built or changed in this process, or null if none has been.
     */
    public static SystemTime getRecordedTimeStamp()
    {
        return s_recordedTimeStamp;
    }

    public int getAlertScheduleIndex()
    {
        return m_alertScheduleIndex;
    }

    public boolean isAlertScheduleEnabled()
    {
        return m_alertScheduleEnabled;
    }

    public boolean isAlwaysSoundEnabled()
    {
        return m_alwaysSoundEnabled;
    }

    public String getScheduleName()
    {
        return m_scheduleName;
    }

    /**
     * @return the start of the window, in seconds since local midnight
     */
    public long getStartTime()
    {
        return m_startTime;
    }

    /**
     * @return the end of the window, in seconds since local midnight
     */
    public long getEndTime()
    {
        return m_endTime;
    }

    public boolean isMondayEnabled()
    {
        return m_mondayEnabled;
    }

    public boolean isTuesdayEnabled()
    {
        return m_tuesdayEnabled;
    }

    public boolean isWednesdayEnabled()
    {
        return m_wednesdayEnabled;
    }

    public boolean isThursdayEnabled()
    {
        return m_thursdayEnabled;
    }

    public boolean isFridayEnabled()
    {
        return m_fridayEnabled;
    }

    public boolean isSaturdayEnabled()
    {
        return m_saturdayEnabled;
    }

    public boolean isSundayEnabled()
    {
        return m_sundayEnabled;
    }

    /**
     * True when the schedule is enabled and the given time, in epoch seconds read in the device's
     * time zone, falls in the window [start, end). The day that counts is the day the window
     * started on, so a 22:00 to 06:00 window enabled on Friday is active from Friday 22:00 to
     * Saturday 06:00. Equal start and end times make the window the whole day.
     */
    public boolean isScheduleActive(long timeInSeconds)
    {
        if (!m_alertScheduleEnabled)
        {
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(TimeUnit.SECONDS.toMillis(timeInSeconds));
        long secondsOfDay = TimeUnit.HOURS.toSeconds(calendar.get(Calendar.HOUR_OF_DAY))
                + TimeUnit.MINUTES.toSeconds(calendar.get(Calendar.MINUTE))
                + calendar.get(Calendar.SECOND);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        if (m_startTime == m_endTime)
        {
            return isDayEnabled(dayOfWeek);
        }
        if (m_startTime < m_endTime)
        {
            return secondsOfDay >= m_startTime && secondsOfDay < m_endTime && isDayEnabled(dayOfWeek);
        }
        // The window runs past midnight.
        if (secondsOfDay >= m_startTime)
        {
            return isDayEnabled(dayOfWeek);
        }
        if (secondsOfDay < m_endTime)
        {
            int previousDay = (dayOfWeek == Calendar.SUNDAY) ? Calendar.SATURDAY : dayOfWeek - 1;
            return isDayEnabled(previousDay);
        }
        return false;
    }

    /**
     * @param dayOfWeek a Calendar.DAY_OF_WEEK value
     */
    private boolean isDayEnabled(int dayOfWeek)
    {
        switch (dayOfWeek)
        {
            case Calendar.MONDAY:
                return m_mondayEnabled;
            case Calendar.TUESDAY:
                return m_tuesdayEnabled;
            case Calendar.WEDNESDAY:
                return m_wednesdayEnabled;
            case Calendar.THURSDAY:
                return m_thursdayEnabled;
            case Calendar.FRIDAY:
                return m_fridayEnabled;
            case Calendar.SATURDAY:
                return m_saturdayEnabled;
            case Calendar.SUNDAY:
                return m_sundayEnabled;
            default:
                return false;
        }
    }

    @Override
    public String toString()
    {
        return "DexAlertSchedule{" +
                "m_alertScheduleIndex=" + m_alertScheduleIndex +
                ", m_alertScheduleEnabled=" + m_alertScheduleEnabled +
                ", m_alwaysSoundEnabled=" + m_alwaysSoundEnabled +
                ", m_scheduleName='" + m_scheduleName + '\'' +
                ", m_startTime=" + m_startTime +
                ", m_endTime=" + m_endTime +
                ", days(M..Su)=" + m_mondayEnabled + "," + m_tuesdayEnabled + "," + m_wednesdayEnabled + "," +
                m_thursdayEnabled + "," + m_fridayEnabled + "," + m_saturdayEnabled + "," + m_sundayEnabled +
                '}';
    }

    /**
     * Makes a changed copy of a schedule. Every setter returns this builder for chaining.
     */
    public static class Builder
    {
        private int m_alertScheduleIndex;
        private boolean m_alertScheduleEnabled;
        private boolean m_alwaysSoundEnabled;
        private String m_scheduleName;
        private long m_startTime;
        private long m_endTime;
        private boolean m_mondayEnabled;
        private boolean m_tuesdayEnabled;
        private boolean m_wednesdayEnabled;
        private boolean m_thursdayEnabled;
        private boolean m_fridayEnabled;
        private boolean m_saturdayEnabled;
        private boolean m_sundayEnabled;

        /**
         * Starts from every value of the given schedule, which must not be null.
         */
        public Builder(DexAlertSchedule schedule)
        {
            m_alertScheduleIndex = schedule.m_alertScheduleIndex;
            m_alertScheduleEnabled = schedule.m_alertScheduleEnabled;
            m_alwaysSoundEnabled = schedule.m_alwaysSoundEnabled;
            m_scheduleName = schedule.m_scheduleName;
            m_startTime = schedule.m_startTime;
            m_endTime = schedule.m_endTime;
            m_mondayEnabled = schedule.m_mondayEnabled;
            m_tuesdayEnabled = schedule.m_tuesdayEnabled;
            m_wednesdayEnabled = schedule.m_wednesdayEnabled;
            m_thursdayEnabled = schedule.m_thursdayEnabled;
            m_fridayEnabled = schedule.m_fridayEnabled;
            m_saturdayEnabled = schedule.m_saturdayEnabled;
            m_sundayEnabled = schedule.m_sundayEnabled;
        }

        public Builder setAlertScheduleIndex(int alertScheduleIndex)
        {
            m_alertScheduleIndex = alertScheduleIndex;
            return this;
        }

        public Builder setAlertScheduleEnabled(boolean alertScheduleEnabled)
        {
            m_alertScheduleEnabled = alertScheduleEnabled;
            return this;
        }

        public Builder setAlwaysSoundEnabled(boolean alwaysSoundEnabled)
        {
            m_alwaysSoundEnabled = alwaysSoundEnabled;
            return this;
        }

        public Builder setScheduleName(String scheduleName)
        {
            m_scheduleName = scheduleName;
            return this;
        }

        /**
         * @param startTime seconds since local midnight
         */
        public Builder setStartTime(long startTime)
        {
            m_startTime = startTime;
            return this;
        }

        /**
         * @param endTime seconds since local midnight
         */
        public Builder setEndTime(long endTime)
        {
            m_endTime = endTime;
            return this;
        }

        public Builder setMondayEnabled(boolean enabled)
        {
            m_mondayEnabled = enabled;
            return this;
        }

        public Builder setTuesdayEnabled(boolean enabled)
        {
            m_tuesdayEnabled = enabled;
            return this;
        }

        public Builder setWednesdayEnabled(boolean enabled)
        {
            m_wednesdayEnabled = enabled;
            return this;
        }

        public Builder setThursdayEnabled(boolean enabled)
        {
            m_thursdayEnabled = enabled;
            return this;
        }

        public Builder setFridayEnabled(boolean enabled)
        {
            m_fridayEnabled = enabled;
            return this;
        }

        public Builder setSaturdayEnabled(boolean enabled)
        {
            m_saturdayEnabled = enabled;
            return this;
        }

        public Builder setSundayEnabled(boolean enabled)
        {
            m_sundayEnabled = enabled;
            return this;
        }

        /**
         * Builds a new schedule and sets the recorded time stamp.
         */
        public DexAlertSchedule build()
        {
            return new DexAlertSchedule(m_alertScheduleIndex,
                                        m_alertScheduleEnabled,
                                        m_alwaysSoundEnabled,
                                        m_scheduleName,
                                        m_startTime,
                                        m_endTime,
                                        m_mondayEnabled,
                                        m_tuesdayEnabled,
                                        m_wednesdayEnabled,
                                        m_thursdayEnabled,
                                        m_fridayEnabled,
                                        m_saturdayEnabled,
                                        m_sundayEnabled);
        }
    }
}
