/*
 * Holds one user-configurable glucose alert setting as a database row, built through the nested
 * Builder and checked in the package-private constructor. Callers either chain Builder setters and
 * call build(), or start from getDefaultUserAlert, which maps each supported AlertKind to a
 * private factory that fills a Builder with fixed defaults. The Builder keeps the repeat time as a
 * minute count and turns it back into a TimeSpan for the constructor, which stores minutes again
 * and stamps the current system time. setAlertType must be called before setAlertSound, because
 * the sound substitution reads the type already set.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeSpan;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;
import com.google.gson.GsonBuilder;

/***** User Alerts *****/

public class UserAlertProperties
{
    /**
     * Log tag passed to Log2 when getAlertSound falls back to the default sound.
     */
    private static final String TAG = "UserAlertProperties";

    /**
     * Zero-length repeat interval used by the rise and fall rate defaults; it is stored as 0
     * minutes, the same as the TimeSpan.Zero that the low and high defaults pass directly.
     */
    private static final TimeSpan REPEAT_NEVER = TimeSpan.Zero;

    private UserAlertProperties()
    {
    }

    /**
     * Rejects any kind whose isUserAlert() is false before assigning fields, so no instance exists
     * for such kinds. A null kind fails with NullPointerException at that check, and a null repeat
     * time fails at getTotalMinutes().
     */
    UserAlertProperties(final AlertKind p_alertType, final boolean p_isDaytimeAlert, final int p_threshold, final TimeSpan p_repeatTime, final boolean p_isEnabled, final AlertSound p_alertSound, final int p_alertScheduleIndex)
    {
        if (!p_alertType.isUserAlert())
        {
            throw new IllegalArgumentException("Error: Non-user alert was passed into UserAlertProperties constructor. The alert type was: " + p_alertType.name() + ".");
        }

        this.m_alertType = p_alertType;
        this.m_isDaytimeAlert = p_isDaytimeAlert;
        this.m_threshold = p_threshold;
        this.m_repeatTime = p_repeatTime.getTotalMinutes();
        // Set threshold for the OOR alert to be the repeat time
        if (p_alertType == AlertKind.OutOfRange)
        {
            // A threshold set by any caller for OutOfRange is discarded, so getThreshold() for
            // such an alert always returns the repeat minutes.
            this.m_threshold = this.m_repeatTime;
        }
        this.m_isEnabled = p_isEnabled;
        this.m_alertSound = p_alertSound;
        this.m_alertScheduleIndex = p_alertScheduleIndex;
        // Keep track of the time this was recorded
        this.m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
    }

    public AlertKind getAlertType()
    {
        return this.m_alertType;
    }

    public boolean isDaytimeAlert()
    {
        return this.m_isDaytimeAlert;
    }

    public int getThreshold()
    {
        return this.m_threshold;
    }

    public TimeSpan getRepeatTime()
    {
        // Converts the stored minute count back into a TimeSpan; the TimeSpan originally passed in
        // is not kept.
        return TimeSpan.fromMinutes(this.m_repeatTime);
    }

    public boolean isEnabled()
    {
        return this.m_isEnabled;
    }

    public AlertSound getAlertSound()
    {
        // A null sound is logged and replaced by the default sound on read only. The field itself
        // stays null, so toString and the Builder copy constructor still see null.
        if (this.m_alertSound == null)
        {
            Log2.info(TAG, "The database has a null value because of a mismatch between server string and the app sound strings");
            return AlertSound.getDefaultAlertSound();
        }
        else
        {
            return this.m_alertSound;
        }
    }

    public int getAlertScheduleIndex()
    {
        return this.m_alertScheduleIndex;
    }

    public SystemTime getRecordedTimeStamp()
    {
        return this.m_recordedTimeStamp;
    }

    /**
     * Builds a fresh instance on each call, so each result has its own recorded timestamp. Kinds
     * other than the eight listed reach the default branch and throw, and a null kind throws
     * NullPointerException at the switch.
     */
    public static UserAlertProperties getDefaultUserAlert(final AlertKind p_alertKind)
    {
        switch (p_alertKind)
        {
            case UrgentLowGlucose:
                return getDefaultUrgentLowAlert();
            case UrgentLowSoonGlucose:
                return getDefaultUrgentLowSoonAlert();
            case UserSelectLowGlucose:
                return getDefaultLowAlert();
            case UserSelectHighGlucose:
                return getDefaultHighAlert();
            case RateUpAlarm:
                return getDefaultRiseRateAlert();
            case RateDownAlarm:
                return getDefaultFallRateAlert();
            case OutOfRange:
                return getDefaultNoDataAlert();
            case NoReadings:
                return getDefaultNoReadingsAlert();
            default:
                throw new IllegalArgumentException("Error: Non-user alert was passed into UserAlertProperties.getDefaultUserAlert(). The alert type was: " + p_alertKind.name() + ".");
        }
    }

    /**
     * All eight defaults set the alert type before the sound, daytime true and schedule index 0,
     * which satisfies build()'s check that the index was set.
     */
    private static UserAlertProperties getDefaultUrgentLowAlert()
    {
        return new Builder()
                .setAlertType(AlertKind.UrgentLowGlucose)
                .setIsDaytimeAlert(true)
                .setThreshold(55)
                .setRepeatTime(TimeSpan.fromMinutes(30))
                .setIsEnabled(true)
                .setAlertSound(AlertSound.UrgentLow)
                .setAlertScheduleIndex(0)
                .build();
    }

    private static UserAlertProperties getDefaultUrgentLowSoonAlert()
    {
        return new Builder()
                .setAlertType(AlertKind.UrgentLowSoonGlucose)
                .setIsDaytimeAlert(true)
                .setThreshold(55)
                .setRepeatTime(TimeSpan.fromMinutes(30))
                .setIsEnabled(true)
                .setAlertSound(AlertSound.UrgentLowSoon)
                .setAlertScheduleIndex(0)
                .build();
    }

    private static UserAlertProperties getDefaultLowAlert()
    {
        return new Builder()
                .setAlertType(AlertKind.UserSelectLowGlucose)
                .setIsDaytimeAlert(true)
                .setThreshold(80)
                .setRepeatTime(TimeSpan.Zero)
                .setIsEnabled(true)
                .setAlertSound(AlertSound.LowAlert)
                .setAlertScheduleIndex(0)
                .build();
    }

    private static UserAlertProperties getDefaultHighAlert()
    {
        return new Builder()
                .setAlertType(AlertKind.UserSelectHighGlucose)
                .setIsDaytimeAlert(true)
                .setThreshold(200)
                .setRepeatTime(TimeSpan.Zero)
                .setIsEnabled(true)
                .setAlertSound(AlertSound.HighAlert)
                .setAlertScheduleIndex(0)
                .build();
    }

    private static UserAlertProperties getDefaultRiseRateAlert()
    {
        // The rise and fall rate alerts start disabled with threshold 3 and no repeat; every other
        // default starts enabled.
        return new Builder()
                .setAlertType(AlertKind.RateUpAlarm)
                .setIsDaytimeAlert(true)
                .setThreshold(3)
                .setRepeatTime(REPEAT_NEVER)
                .setIsEnabled(false)
                .setAlertSound(AlertSound.RiseRate)
                .setAlertScheduleIndex(0)
                .build();
    }

    private static UserAlertProperties getDefaultFallRateAlert()
    {
        return new Builder()
                .setAlertType(AlertKind.RateDownAlarm)
                .setIsDaytimeAlert(true)
                .setThreshold(3)
                .setRepeatTime(REPEAT_NEVER)
                .setIsEnabled(false)
                .setAlertSound(AlertSound.FallRate)
                .setAlertScheduleIndex(0)
                .build();
    }

    private static UserAlertProperties getDefaultNoDataAlert()
    {
        // The threshold 30 here does not survive: the constructor replaces it with the 20-minute
        // repeat, so this alert reads back a threshold of 20.
        return new Builder()
                .setAlertType(AlertKind.OutOfRange)
                .setIsDaytimeAlert(true)
                .setThreshold(30)
                .setRepeatTime(TimeSpan.fromMinutes(20))
                .setIsEnabled(true)
                .setAlertSound(AlertSound.SignalLossAlert)
                .setAlertScheduleIndex(0)
                .build();
    }

    private static UserAlertProperties getDefaultNoReadingsAlert()
    {
        return new Builder()
                .setAlertType(AlertKind.NoReadings)
                .setIsDaytimeAlert(true)
                .setThreshold(0)
                .setRepeatTime(TimeSpan.fromMinutes(15))
                .setIsEnabled(true)
                .setAlertSound(AlertSound.SignalLossAlert)
                .setAlertScheduleIndex(0)
                .build();
    }

    @Override
    public String toString()
    {
        // Serializes every field reflectively through a new pretty-printing Gson on each call.
        // With Gson's default settings, a null field such as a missing sound is left out of the
        // JSON.
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

    /**
     * Fixed at 0 by its initializer; neither the constructor nor the Builder touches it.
     */
    @DatabaseColumn(value = "record_id")
    private final Integer m_recordID = 0; // The record id to add to the alert

    @DatabaseColumn(value = "alert_type")
    AlertKind m_alertType; // The type of alert

    @DatabaseColumn(value = "is_daytime_alert")
    boolean m_isDaytimeAlert; // Whether the alert is a daytime alert

    @DatabaseColumn(value = "threshold")
    int m_threshold; // The threshold value of the alert

    @DatabaseColumn(value = "repeat_time")
    int m_repeatTime; // The time for the alert to repeat, in minutes

    @DatabaseColumn(value = "is_enabled")
    boolean m_isEnabled; // Whether the alert is enabled

    @DatabaseColumn(value = "alert_sound")
    AlertSound m_alertSound; // The alert sound for the alert

    @DatabaseColumn(value = "alert_schedule_index", version = 5)
    int m_alertScheduleIndex; // The index of the alert schedule this alert belongs to.

    /**
     * Set from the clock in the constructor and not copied by the Builder, so rebuilding an
     * existing alert stamps the time of the rebuild.
     */
    @DatabaseColumn(value = "recorded_time_stamp")
    private SystemTime m_recordedTimeStamp;

    /**
     * Each setter returns this so calls can be chained. build() may be called more than once, and
     * each call gives a separate instance with its own timestamp.
     */
    public static class Builder
    {
        public Builder()
        {
        }

        /**
         * Copies the stored fields directly, so a null sound stays null and the VibrateOnly
         * substitution in setAlertSound is not applied. For OutOfRange, the copied threshold is
         * already the repeat minutes.
         */
        public Builder(UserAlertProperties p_alertProperties)
        {
            this.m_alertType = p_alertProperties.m_alertType;
            this.m_isDaytimeAlert = p_alertProperties.m_isDaytimeAlert;
            this.m_threshold = p_alertProperties.m_threshold;
            this.m_repeatTime = p_alertProperties.m_repeatTime;
            this.m_isEnabled = p_alertProperties.m_isEnabled;
            this.m_alertSound = p_alertProperties.m_alertSound;
            this.m_alertScheduleIndex = p_alertProperties.m_alertScheduleIndex;
        }

        public Builder setAlertType(AlertKind p_alertType)
        {
            this.m_alertType = p_alertType;
            return this;
        }

        public Builder setIsDaytimeAlert(boolean p_isDaytimeAlert)
        {
            this.m_isDaytimeAlert = p_isDaytimeAlert;
            return this;
        }

        public Builder setThreshold(int p_threshold)
        {
            this.m_threshold = p_threshold;
            return this;
        }

        public Builder setRepeatTime(TimeSpan p_repeatTime)
        {
            // Only the minute count is kept; a null span throws NullPointerException here.
            this.m_repeatTime = p_repeatTime.getTotalMinutes();
            return this;
        }

        public Builder setIsEnabled(boolean p_isEnabled)
        {
            this.m_isEnabled = p_isEnabled;
            return this;
        }

        public Builder setAlertSound(AlertSound p_alertSound)
        {
            // Urgent low may not be set to VibrateOnly: that pair is stored as the UrgentLow sound
            // instead. The check reads the type already in the Builder, so calling setAlertSound
            // before setAlertType stores VibrateOnly unchanged, and changing the type later does
            // not recheck it.
            if (this.m_alertType == AlertKind.UrgentLowGlucose && p_alertSound == AlertSound.VibrateOnly)
            {
                this.m_alertSound = AlertSound.UrgentLow;
            }
            else
            {
                this.m_alertSound = p_alertSound;
            }
            return this;
        }

        public Builder setAlertScheduleIndex(int p_alertScheduleIndex)
        {
            this.m_alertScheduleIndex = p_alertScheduleIndex;
            return this;
        }

        public UserAlertProperties build()
        {
            // -1 is the field's initial value, so an index left unset is rejected. Other negative
            // values pass here, and so does a null alert type, which then fails in the
            // constructor.
            if (this.m_alertScheduleIndex == -1)
            {
                throw new IllegalArgumentException("Must set AlertScheduleIndex field");
            }
            // The minute count round-trips through TimeSpan.fromMinutes and back to minutes in the
            // constructor.
            return new UserAlertProperties(this.m_alertType, this.m_isDaytimeAlert, this.m_threshold, TimeSpan.fromMinutes(this.m_repeatTime), this.m_isEnabled, this.m_alertSound, this.m_alertScheduleIndex);
        }

        /**
         * Starts at -1, the unset marker that build() checks.
         */
        private int m_alertScheduleIndex = -1;
        private AlertKind m_alertType;
        private boolean m_isDaytimeAlert;
        private int m_threshold;
        private int m_repeatTime;
        private boolean m_isEnabled;
        private AlertSound m_alertSound;
    }
}
