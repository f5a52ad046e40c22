/*
 * Builds one alert-setting record from a user's alert properties. The record holds the recorded
 * time as both a local and a UTC ISO 8601 string, a fixed name for the alert kind, the threshold,
 * the repeat interval in minutes, the sound and the enabled flag.
 */
package com.fendaria.cgm.bulkdata.data_post_objects.records.public_data;

import com.fendaria.cgm.bulkdata.data_post_objects.records.DataPostRecord;
import com.fendaria.cgm.model.ISO8601DateConverter;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.AlertKind;

public class AlertSettingRecord extends DataPostRecord
{
    private String Name;
    private int Value;
    /**
     * Delay is always 0, because no constructor argument sets it.
     */
    private final int Delay = 0;
    private int Snooze;
    private String Sound;
    private boolean Enabled;
    private String RecordedDisplayTime;
    private String RecordedSystemTime;

    public AlertSettingRecord(UserAlertProperties dataPostAlertProfile)
    {
        super();

        // Both time strings come from the same seconds value, so they describe one instant in two
        // zones.
        this.RecordedDisplayTime = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(dataPostAlertProfile.getRecordedTimeStamp().getTimeInSeconds());
        this.RecordedSystemTime = ISO8601DateConverter.getZuluISO8601DateFromUnixTime(dataPostAlertProfile.getRecordedTimeStamp().getTimeInSeconds());
        this.Name = getNameForAlertType(dataPostAlertProfile.getAlertType());
        this.Value = dataPostAlertProfile.getThreshold();
        this.Snooze = dataPostAlertProfile.getRepeatTime().getTotalMinutes();
        this.Sound = dataPostAlertProfile.getAlertSound().getAlertSoundString();
        this.Enabled = dataPostAlertProfile.isEnabled();
    }

    /**
     * Covers only the eight kinds listed here, and any other kind throws IllegalArgumentException,
     * so the constructor fails for it. These kinds map to the same strings in
     * DataPostAlertEventRecord, so a change here needs the matching change there.
     */
    private static String getNameForAlertType(AlertKind alertKind)
    {
        switch (alertKind)
        {
            case NoReadings:
                return "NoReadings";
            case UrgentLowGlucose:
                return "FixedLow";
            case RateDownAlarm:
                return "Fall";
            case UrgentLowSoonGlucose:
                return "UrgentLowSoon";
            case UserSelectLowGlucose:
                return"Low";
            case UserSelectHighGlucose:
                return "High";
            case RateUpAlarm:
               return "Rise";
            case OutOfRange:
                return "OutOfRange";
            default:
                throw new IllegalArgumentException("Developer error; an invalid alertKind was passed in.");
        }
    }

    /**
     * Returns the local-time string, not RecordedSystemTime.
     */
    @Override
    public String getRecordedDisplayTime()
    {
        return RecordedDisplayTime;
    }
}
