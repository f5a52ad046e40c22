/*
 * Maps each server-side named value to a piece of local CGM state and converts it both ways.
 * getValueFromDatabase turns database contents into a string for upload. storeValueIntoDatabase
 * parses a downloaded string and writes it back, straight into the key-value store for the two
 * plain settings and through CgmService for alerts and schedules. Alert settings and schedules
 * travel as Gson JSON built from the nested helper classes, which flatten UserAlertProperties and
 * DexAlertSchedule into plain fields and rebuild them on the way in. NamedValueHelper uses each
 * constant's name() as the server key and walks values() in declaration order.
 */
package com.fendaria.cgm.share.NamedValueHelpers;

import com.fendaria.cgm.data.CgmDatabase;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.DexAlertSchedule;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.time.TimeSpan;
import com.google.gson.Gson;

/**
 * Constant names are the server keys, so renaming a constant changes which server value it reads
 * and writes.
 */
public enum NamedValues {

    //region *** Enumeration Members ***

    TrendMaxRange,
    ShareEnabled,
    /**
     * The Scheduled variants use index 1: the second entry of the alert settings list, written
     * into the nighttime slot of the JSON wrapper.
     */
    UrgentLowAlertScheduled,
    UrgentLowSoonAlertScheduled,
    LowAlertScheduled,
    HighAlertScheduled,
    RiseRateAlertScheduled,
    FallRateAlertScheduled,
    /**
     * The plain variants use index 0 and the daytime slot; NoDataAlert and NoReadingDataAlert have
     * no Scheduled twin.
     */
    UrgentLowAlert,
    UrgentLowSoonAlert,
    LowAlert,
    HighAlert,
    RiseRateAlert,
    FallRateAlert,
    NoDataAlert,
    NoReadingDataAlert,
    /**
     * DefaultAlertSchedule reads schedule 0 and AlertSchedule reads schedule 1.
     */
    DefaultAlertSchedule,
    AlertSchedule;

    //endregion

    //region *** Public Methods ***

    public final String getValueFromDatabase(CgmDatabase dal) {
        // Every constant has a case here, so the default branch is reached only if a constant is
        // added without one.
        switch(this) {
            case TrendMaxRange:
                // A stored graph height of 400 uploads as the string "400".
                return Integer.toString(dal.getKeyValues().getGraphHeight());
            case ShareEnabled:
                return Boolean.toString(dal.getKeyValues().getShareEnabled());
            case UrgentLowAlert:
                return readAlertSetting(dal, AlertKind.UrgentLowGlucose, 0);
            case UrgentLowSoonAlert:
                return readAlertSetting(dal, AlertKind.UrgentLowSoonGlucose, 0);
            case LowAlert:
                return readAlertSetting(dal, AlertKind.UserSelectLowGlucose, 0);
            case HighAlert:
                return readAlertSetting(dal, AlertKind.UserSelectHighGlucose, 0);
            case RiseRateAlert:
                return readAlertSetting(dal, AlertKind.RateUpAlarm, 0);
            case FallRateAlert:
                return readAlertSetting(dal, AlertKind.RateDownAlarm, 0);
            case NoDataAlert:
                 return readAlertSetting(dal, AlertKind.OutOfRange, 0);
            case NoReadingDataAlert:
                return readAlertSetting(dal, AlertKind.NoReadings, 0);
            case UrgentLowAlertScheduled:
                return readAlertSetting(dal, AlertKind.UrgentLowGlucose, 1);
            case UrgentLowSoonAlertScheduled:
                return readAlertSetting(dal, AlertKind.UrgentLowSoonGlucose, 1);
            case LowAlertScheduled:
                return readAlertSetting(dal, AlertKind.UserSelectLowGlucose, 1);
            case HighAlertScheduled:
                return readAlertSetting(dal, AlertKind.UserSelectHighGlucose, 1);
            case RiseRateAlertScheduled:
                return readAlertSetting(dal, AlertKind.RateUpAlarm, 1);
            case FallRateAlertScheduled:
                return readAlertSetting(dal, AlertKind.RateDownAlarm, 1);
            case DefaultAlertSchedule:
                return readAlertSchedule(dal, 0);
            case AlertSchedule:
                return readAlertSchedule(dal, 1);
            default:
                throw new IllegalArgumentException("Somehow you managed to call NamedValues.getValueFromDatabase() on an object that wasn't actually part of the enumeration!");
        }
    }

    public final void storeValueIntoDatabase(CgmDatabase dal, CgmService cgmp, String value) {
        switch (this) {
            case TrendMaxRange:
                // A non-numeric string throws NumberFormatException, which propagates to the
                // caller.
                dal.getKeyValues().setGraphHeight(Integer.valueOf(value));
                break;
            case ShareEnabled:
                // Boolean.valueOf yields true only for "true" in any letter case; any other text,
                // or null, stores false.
                dal.getKeyValues().setShareEnabled(Boolean.valueOf(value));
                break;
            case UrgentLowAlert:
            case UrgentLowSoonAlert:
            case LowAlert:
            case HighAlert:
            case RiseRateAlert:
            case FallRateAlert:
            case NoDataAlert:
            case NoReadingDataAlert:
                // The alert kind is not taken from the constant but from the name inside the JSON,
                // so all eight constants share one call.
                storeAlertSetting(cgmp, value, 0);
                break;
            case UrgentLowAlertScheduled:
            case UrgentLowSoonAlertScheduled:
            case LowAlertScheduled:
            case HighAlertScheduled:
            case RiseRateAlertScheduled:
            case FallRateAlertScheduled:
                storeAlertSetting(cgmp, value, 1);
                break;
            case DefaultAlertSchedule:
            case AlertSchedule:
                // The index is not passed because the JSON carries its own alertScheduleIndex, so
                // both constants share one call.
                storeAlertSchedule(cgmp, value);
                break;
            default:
                throw new IllegalArgumentException("Somehow you managed to call NamedValues.storeValueIntoDatabase() on an object that wasn't actually part of the enumeration!");
        }
    }

    //endregion

    //region *** Private Methods ***

    private String readAlertSetting(CgmDatabase dal, AlertKind type, int index) {
        // Kinds that are not user alerts are rejected before the database is read.
        if (!type.isUserAlert())
            throw new IllegalArgumentException(getClass().getSimpleName() + ".readAlertSettings() was called with an invalid AlertKind: " + type.name());

        // The index selects the list entry and, below, which wrapper field is filled. For example,
        // LowAlert reads entry 0 and serializes as {"daytime":{...}}, while LowAlertScheduled
        // reads entry 1 as {"nighttime":{...}}. Gson leaves the other, null field out.
        AlertSettings as = dal.getAlertSettings().get(index);
        UserAlertProperties props = as.getAlertProperties(type);
        DayAndNightAlertSettings setting = new DayAndNightAlertSettings();
        if (index == 0)
            setting.daytime = new SingleAlertSettings(props);
        else
            setting.nighttime = new SingleAlertSettings(props);

        return new Gson().toJson(setting);
    }

    private void storeAlertSetting(CgmService cgmp, String value, int index) {
        // Reads back only the field matching the index, so the value must come from the same
        // constant that wrote it.
        DayAndNightAlertSettings settings = new Gson().fromJson(value, DayAndNightAlertSettings.class);
        if (index == 0)
            updateAlertSettings(cgmp, settings.daytime);
        else
            updateAlertSettings(cgmp, settings.nighttime);
    }

    private String readAlertSchedule(CgmDatabase dal, int index){
        DexAlertSchedule alertSchedule = dal.getAlertSchedule(index);
        if(alertSchedule != null) {
            SimpleAlertSchedule sas = new SimpleAlertSchedule(alertSchedule);
            return new Gson().toJson(sas);
        } else {
            // With no schedule at this index, an empty string is uploaded instead of JSON.
            return "";
        }
    }

    private void updateAlertSettings(CgmService cgmp, SingleAlertSettings singleAlertSettings) {
        try {
            // valueOf is used only as a membership test; an unknown name is logged and skipped
            // rather than letting getUserAlertProperties throw.
            AlertKind.valueOf(singleAlertSettings.getName());
        } catch (IllegalArgumentException e) {
            Log2.w(getClass().getSimpleName(), "An unrecognized alert setting was stored on the server. The alert type was: " + singleAlertSettings.getName());
            return;
        }

        // Settings reach the app through CgmService rather than by writing the database directly.
        cgmp.updateAlertSettings(singleAlertSettings.getUserAlertProperties());
    }

    private void storeAlertSchedule(CgmService cgmp, String value) {
        SimpleAlertSchedule sas = new Gson().fromJson(value, SimpleAlertSchedule.class);
        // Covers input that Gson parses to nothing, such as the empty string readAlertSchedule
        // uploads when no schedule exists.
        if (sas != null) {
            cgmp.updateAlertSchedule(sas.getAlertSchedule());
        }
    }

    //endregion

    //region *** Helper Classes ***

    //Note: JSON wrapper holding either the daytime or the nighttime setting of a single alert
    static class DayAndNightAlertSettings {
        /**
         * Only one of the two fields is set on any wrapper built by readAlertSetting.
         */
        public SingleAlertSettings daytime;
        public SingleAlertSettings nighttime;
    }

    static class SimpleAlertSchedule {

        //region *** Private Members ***

        private String scheduleName;
        /**
         * Carried inside the JSON, so storeAlertSchedule needs no separate index to rebuild the
         * schedule.
         */
        private int alertScheduleIndex;
        private boolean alertScheduleEnabled;
        private boolean alwaysSoundEnabled;
        /**
         * Start and end times are copied as raw longs with no conversion.
         */
        private long startTime;
        private long endTime;
        private boolean mondayEnabled;
        private boolean tuesdayEnabled;
        private boolean wednesdayEnabled;
        private boolean thursdayEnabled;
        private boolean fridayEnabled;
        private boolean saturdayEnabled;
        private boolean sundayEnabled;

        //endregion

        //region *** Constructors ***

        public SimpleAlertSchedule(DexAlertSchedule dexAlertSchedule) {
            // A null schedule leaves every field at its Java default: a null name, zero index and
            // times, and all flags false.
            if (dexAlertSchedule == null) {
                Log2.e(NamedValues.class.getSimpleName(), "dexAlertSchedule is null, attempting to instantiate class variables when dexAlertSchedule is null");
                return;
            }

            scheduleName = dexAlertSchedule.getScheduleName();
            alertScheduleIndex = dexAlertSchedule.getAlertScheduleIndex();
            alertScheduleEnabled = dexAlertSchedule.isAlertScheduleEnabled();
            alwaysSoundEnabled = dexAlertSchedule.isAlwaysSoundEnabled();
            startTime = dexAlertSchedule.getStartTime();
            endTime = dexAlertSchedule.getEndTime();
            mondayEnabled = dexAlertSchedule.isMondayEnabled();
            tuesdayEnabled = dexAlertSchedule.isTuesdayEnabled();
            wednesdayEnabled = dexAlertSchedule.isWednesdayEnabled();
            thursdayEnabled = dexAlertSchedule.isThursdayEnabled();
            fridayEnabled = dexAlertSchedule.isFridayEnabled();
            saturdayEnabled = dexAlertSchedule.isSaturdayEnabled();
            sundayEnabled = dexAlertSchedule.isSundayEnabled();
        }

        //endregion

        //region *** Public Methods ***

        public DexAlertSchedule getAlertSchedule() {
            // The arguments must follow the DexAlertSchedule constructor order: index, enabled,
            // always-sound, name, start, end, then Monday through Sunday.
            return new DexAlertSchedule(alertScheduleIndex, alertScheduleEnabled, alwaysSoundEnabled, scheduleName, startTime, endTime, mondayEnabled, tuesdayEnabled, wednesdayEnabled, thursdayEnabled, fridayEnabled, saturdayEnabled, sundayEnabled);
        }

        //endregion

    }

    //Note: serialization model for a single alert setting; getUserAlertProperties() converts it back
    // into the model class.
    static class SingleAlertSettings {

        //region *** Private Members ***

        private String name;
        private boolean daytime;
        private boolean enabled;
        /**
         * Threshold and the other fields are copied verbatim from UserAlertProperties and restored
         * unchanged by getUserAlertProperties.
         */
        private int threshold;
        /**
         * Gson serializes the TimeSpan by its own fields, so its structure becomes part of the
         * JSON format.
         */
        private TimeSpan repeat;
        private String soundName;
        private int alertScheduleIndex;

        //endregion

        //region *** Constructors ***

        public SingleAlertSettings(UserAlertProperties props) {
            // Stores the enum name so that AlertKind.valueOf can restore it, and so
            // updateAlertSettings can test it first.
            name = props.getAlertType().name();
            daytime = props.isDaytimeAlert();
            enabled = props.isEnabled();
            threshold = props.getThreshold();
            repeat = props.getRepeatTime();
            // The sound travels as its sound string and is turned back with AlertSound.fromString.
            soundName = props.getAlertSound().getAlertSoundString();
            alertScheduleIndex = props.getAlertScheduleIndex();
        }

        //endregion

        //region *** Public Methods ***

        public String getName() {
            return name;
        }
        public UserAlertProperties getUserAlertProperties() {

            // AlertKind.valueOf throws IllegalArgumentException on an unknown name, which is why
            // updateAlertSettings checks the name before calling this.
            return new UserAlertProperties.Builder()
                    .setAlertType(AlertKind.valueOf(name))
                    .setIsDaytimeAlert(daytime)
                    .setThreshold(threshold)
                    .setRepeatTime(repeat)
                    .setIsEnabled(enabled)
                    .setAlertSound(AlertSound.fromString(soundName))
                    .setAlertScheduleIndex(alertScheduleIndex)
                    .build();
        }

        //endregion

    }

    //endregion

}
