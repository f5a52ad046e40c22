/*
 * Converts the app's model records into the test API's database record types and posts test
 * notifications. Each static transform reads the model getters, turns timestamps into whole
 * seconds through getTimeInSeconds, and maps model enums onto their test counterparts by constant
 * name; alert kinds go through a hand-written table instead. An instance also acts as a
 * DiskSpaceProvider whose free-space figure is whatever was last set, so setDiskSpaceBytes must
 * run before getFreeDiskSpaceBytes. Notifications take their sound from the alert settings at
 * index 0 of the CGM provider and are posted under an id derived from the notification type.
 */
package com.fendaria.cgm.test;

import android.app.Notification;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.activities.notifications.NotificationCreator;
import com.fendaria.cgm.activities.notifications.NotificationResources;
import com.fendaria.cgm.alerts.DiskSpaceProvider;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.AlertStateRecord;
import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.SensorSession;
import com.fendaria.cgm.model.TechSupportLogRecord;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;
import com.fendaria.cgm.test.api.model.database_records.AlertSettingRecord;
import com.fendaria.cgm.test.api.model.database_records.CommandQueueRecord;
import com.fendaria.cgm.test.api.model.database_records.DebugLogRecord;
import com.fendaria.cgm.test.api.model.database_records.GlucoseRecord;
import com.fendaria.cgm.test.api.model.database_records.MeterRecord;
import com.fendaria.cgm.test.api.model.database_records.SensorSessionRecord;
import com.fendaria.cgm.test.api.model.database_records.TestAlertStateRecord;
import com.fendaria.cgm.test.api.model.database_records.TxDataHeaderRecord;
import com.fendaria.cgm.test.api.model.database_records.TxDownloadRecord;
import com.fendaria.cgm.test.api.model.database_records.UserActivityRecord;
import com.fendaria.cgm.test.api.model.database_records.UserEventRecord;
import com.fendaria.cgm.test.api.model.enums.TestAlertSound;
import com.fendaria.cgm.test.api.model.enums.TestAlertState;
import com.fendaria.cgm.test.api.model.enums.TestAlertType;
import com.fendaria.cgm.test.api.model.enums.TestAlgorithmState;
import com.fendaria.cgm.test.api.model.enums.TestCommandState;
import com.fendaria.cgm.test.api.model.enums.TestCommandType;
import com.fendaria.cgm.test.api.model.enums.TestMeterEntryType;
import com.fendaria.cgm.test.api.model.enums.TestSensorSessionLogType;
import com.fendaria.cgm.test.api.model.enums.TestUserActivityType;
import com.fendaria.cgm.test.api.model.enums.TestUserEventSubType;
import com.fendaria.cgm.test.api.model.enums.TestUserEventType;

public class TestRecordConverter implements DiskSpaceProvider {
    /**
     * Boxed, so it is null until a value is set.
     */
    private Long m_diskSpaceBytes;


    /**
     * Takes the request handler but keeps no reference to it; the only instance state is the
     * disk-space field.
     */
    TestRecordConverter(TestRequestHandler testRequestHandler) {
    }

    @Override
    public final long getFreeDiskSpaceBytes() {
        // Auto-unboxes the Long, so a call before setDiskSpaceBytes, or after setting null, throws
        // NullPointerException instead of returning zero.
        return m_diskSpaceBytes;
    }

    /**
     * Replaces the reported free space; passing null makes later reads fail on unboxing.
     */
    protected final void setDiskSpaceBytes(Long diskSpaceBytes) {
        m_diskSpaceBytes = diskSpaceBytes;
    }


    public static GlucoseRecord transformEGV(Glucose record) {
        // valueOf looks the constant up by name, so every model algorithm state needs a
        // TestAlgorithmState with the same spelling, otherwise IllegalArgumentException is thrown.
        TestAlgorithmState algorithmState = TestAlgorithmState.valueOf(record.getAlgorithmState().name());
        // Arguments are positional, so their order (recorded, system and transmitter times,
        // transmitter id, then session start) must match GlucoseRecord's parameters; swapping two
        // long timestamps would still compile.
        return new GlucoseRecord(record.getRecordID(),
                record.getRecordedTimeStamp().getTimeInSeconds(),
                record.getSystemTimeStamp().getTimeInSeconds(),
                record.getTransmitterTimeStamp().getTimeInSeconds(),
                record.getTransmitterID().toString(),
                record.getSessionStartTime().getTimeInSeconds(),
                record.getSequenceNumber(),
                record.getGlucoseValue(),
                record.getPredictedGlucoseValue(),
                record.getTrendRate(),
                algorithmState,
                record.isDisplayOnly(),
                record.isBgGeneratedOnTx(),
                record.wasBackfilled());
    }


    public static MeterRecord transformMeter(Meter record) {
        // Same name-based enum mapping; an entry type with no matching TestMeterEntryType name
        // throws IllegalArgumentException.
        TestMeterEntryType t = TestMeterEntryType.valueOf(record.getMeterEntryType().name());

        // The recorded time comes second, while the meter and transmitter times follow the value
        // and entry type.
        return new MeterRecord(record.getRecordID(),
                record.getRecordedTimeStamp().getTimeInSeconds(),
                record.getMeterValue(),
                t,
                record.getMeterTimeStamp().getTimeInSeconds(),
                record.getTransmitterTimeStamp().getTimeInSeconds(),
                record.getTransmitterID().toString());
    }


    public static SensorSessionRecord transformSensorSessionRecord(SensorSession record) {
        // Sensor session records expose a recorded system time rather than a recorded timestamp;
        // it becomes the record's second field.
        TestSensorSessionLogType logType = TestSensorSessionLogType.valueOf(record.getLogType().name());

        return new SensorSessionRecord(record.getRecordID(),
                record.getRecordedSystemTime().getTimeInSeconds(),
                record.getTransmitterID().toString(),
                record.getSystemTimeStamp().getTimeInSeconds(),
                record.getTransmitterTimeStamp().getTimeInSeconds(),
                record.getSessionSignature(),
                logType);

    }

    //USER EVENT RECORD
    public static UserEventRecord transformUserEvent(UserEvent record) {
        // Type and subtype are mapped by name separately, so a failed lookup in either aborts the
        // conversion.
        TestUserEventType eventType = TestUserEventType.valueOf(record.getEventType().name());
        TestUserEventSubType eventSubType = TestUserEventSubType.valueOf(record.getEventSubType().name());

        // isDeleted is copied through, so deleted user events are still converted and flagged
        // rather than dropped.
        return new UserEventRecord(record.getRecordID(),
                record.getRecordedTimeStamp().getTimeInSeconds(),
                eventType,
                eventSubType,
                record.getEventTime().getTimeInSeconds(),
                record.getEventValue(),
                record.isDeleted());
    }


    //DEBUG LOG RECORD
    public static DebugLogRecord transformDebugEvent(com.fendaria.cgm.model.DebugLogRecord record) {
        // Message and tag pass unchanged; only the recorded timestamp is converted to seconds.
        return new DebugLogRecord(record.getRecordID(),
                record.getRecordedTimeStamp().getTimeInSeconds(),
                record.getMessage(),
                record.getTag());
    }


    //TX DOWNLOAD RECORD
    public static TxDownloadRecord transformTxDownloadRecord(com.fendaria.cgm.model.TxDownloadRecord record) {
        // The recorded time goes last here, unlike most other records; start and end ticks are
        // also converted to seconds.
        return new TxDownloadRecord(record.getRecordType(),
                record.getTransmitterId(),
                record.getStartTimeTicks().getTimeInSeconds(),
                record.getEndTimeTicks().getTimeInSeconds(),
                record.getMessage(),
                record.getRecordedTimeStamp().getTimeInSeconds());
    }


    //TX HEADER RECORD
    public static TxDataHeaderRecord transformTxHeaderRecord(com.fendaria.cgm.model.TxDataHeaderRecord record) {
        // Header timestamp first and recorded time last; the manifest and encryption messages pass
        // through untouched.
        return new TxDataHeaderRecord(record.getTimeStamp().getTimeInSeconds(),
                record.getTransmitterId(),
                record.getManifestMessage(),
                record.getEncryptionMessage(),
                record.getRecordedTimeStamp().getTimeInSeconds());
    }


    //ALERT SETTING
    public static AlertSettingRecord transformAlertSetting(UserAlertProperties record) {
        // Uses the explicit alert-kind table rather than valueOf because model and test names
        // differ; a kind outside the table yields null, which is handed to the record as is.
        TestAlertType alertType = convertAlertKind(record.getAlertType());
        // The sound, by contrast, maps by identical constant name.
        TestAlertSound alertSound = TestAlertSound.valueOf(record.getAlertSound().name());

        // Repeat time is sent as total minutes, so a two-hour repeat becomes 120; the schedule
        // index is copied as is.
        return new AlertSettingRecord(record.getRecordedTimeStamp().getTimeInSeconds(),
                alertType,
                record.isDaytimeAlert(),
                record.getThreshold(),
                record.getRepeatTime().getTotalMinutes(),
                record.isEnabled(),
                alertSound,
                record.getAlertScheduleIndex());
    }



    //ALERT STATE
    @Nullable
    public static TestAlertStateRecord transformAlertState(AlertStateRecord record) {
        // The null check below acts as the filter: alert states whose kind has no test equivalent
        // produce null, so callers must handle a null result.
        TestAlertType alertType = convertAlertKind(record.getAlertType());
        if (alertType != null) {
            // The state lookup runs only after the kind is known to map, so unmapped kinds never
            // reach valueOf.
            TestAlertState alertState = TestAlertState.valueOf(record.getAlertState().name());

            return new TestAlertStateRecord(record.getRecordID(),
                    record.getRecordedTimeStamp().getTimeInSeconds(),
                    alertType,
                    alertState,
                    record.getTriggerTime().getTimeInSeconds(),
                    record.getDisplayedCount());
        }

        // Reached for every AlertKind constant not listed in convertAlertKind's switch.
        return null;
    }


    @Nullable
    private static TestAlertType convertAlertKind(AlertKind kind) {
        // Switching on a null kind throws NullPointerException before any case is tested.
        switch (kind) {
            case UrgentLowGlucose:
                return TestAlertType.UrgentLowGlucose;
            case UrgentLowSoonGlucose:
                return TestAlertType.UrgentLowSoonGlucose;
            case UserSelectLowGlucose:
                // User-selected low and high become plain LowGlucose and HighGlucose.
                return TestAlertType.LowGlucose;
            case UserSelectHighGlucose:
                return TestAlertType.HighGlucose;
            case RateUpAlarm:
                return TestAlertType.RiseRate;
            case RateDownAlarm:
                return TestAlertType.FallRate;
            case SensorWarmupComplete:
                return TestAlertType.SensorWarmupComplete;
            case DualBloodDrop:
                // DualBloodDrop maps to FirstOfTwoBGs, and OneOfTwoDrops below maps to
                // SecondOfTwoBGs.
                return TestAlertType.FirstOfTwoBGs;
            case OneOfTwoDrops:
                return TestAlertType.SecondOfTwoBGs;
            case FingerStickRequest:
                return TestAlertType.CalibrationRequest;
            case CalibrationRequired:
                return TestAlertType.CalibrationRequired;
            case SensorHighWedgeError:
                // A high wedge error maps to CalibrationError1 and a low wedge error to
                // CalibrationError0.
                return TestAlertType.CalibrationError1;
            case SensorLowWedgeError:
                return TestAlertType.CalibrationError0;
            case PreSensorExpirationFirst:
                // The three pre-expiration stages map in order (first, second, final) to the
                // 6-hour, 2-hour and 30-minute test alerts.
                return TestAlertType.SensorExpiration6Hours;
            case PreSensorExpirationSecond:
                return TestAlertType.SensorExpiration2Hours;
            case PreSensorExpirationFinal:
                return TestAlertType.SensorExpiration30Minutes;
            case SensorShutoff:
                return TestAlertType.SensorShutoff;
            case SensorFailedDueToRestart:
                return TestAlertType.SensorFailedDueToRestart;
            case SensorFailed:
                return TestAlertType.SensorFailed;
            case OutOfRange:
                // OutOfRange is reported to tests as SignalLoss.
                return TestAlertType.SignalLoss;
            case TransmitterFailed:
                return TestAlertType.TransmitterFailed;
            case PairingFailed:
                return TestAlertType.PairingFailed;

            case TransmitterEndOfLifeFirst:
                // End-of-life stages map in order (first, second, final) to the three-week,
                // two-week and last-session test alerts.
                return TestAlertType.TransmitterEOL3Weeks;
            case TransmitterEndOfLifeSecond:
                return TestAlertType.TransmitterEOL2Weeks;
            case TransmitterEndOfLifeFinal:
                return TestAlertType.TransmitterEOLLastSession;

            case TransmitterLowBattery:
                return TestAlertType.TransmitterLowBattery;
            case AberrationDetected:
                // AberrationDetected becomes PowerAberration.
                return TestAlertType.PowerAberration;
            case BluetoothRadioOff:
                return TestAlertType.BluetoothRadioOff;
            case NoReadings:
                return TestAlertType.NoReadings;

            default:
                // Any other kind has no test equivalent; transformAlertState then returns null.
                return null;
        }
    }



    //USER ACTIVITY RECORD
    public static UserActivityRecord transformUserActivityRecord(TechSupportLogRecord record) {
        // Activity type maps by name; the subtype and data are copied without conversion.
        TestUserActivityType type = TestUserActivityType.valueOf(record.getActivityType().name());

        return new UserActivityRecord(record.getRecordID(),
                record.getRecordedTimeStamp().getTimeInSeconds(),
                type,
                record.getActivitySubType(),
                record.getData());
    }


    //COMMAND QUEUE RECORD
    public static CommandQueueRecord transformCommandQueueRecord(CgmCommand command) {
        // Command type and state both map by name; a constant missing from either test enum throws
        // IllegalArgumentException.
        TestCommandType commandType = TestCommandType.valueOf(command.getCommandType().name());
        TestCommandState state = TestCommandState.valueOf(command.getState().name());

        // Defaults to "0000" when the command has no sensor code, so the record gets a string in
        // every case.
        String sensorCode = "0000";
        if (command.getSensorCode() != null) {
            sensorCode = command.getSensorCode().toString();
        }

        // The timestamp converts to seconds and the transmitter id to its string form; bg passes
        // through.
        return new CommandQueueRecord(command.getRecordID(),
                commandType,
                command.getTimestamp().getTimeInSeconds(),
                command.getBg(),
                command.getTransmitterId().toString(),
                sensorCode,
                state);
    }


    /**
     * A second, private constructor with an empty body; the static methods need no instance.
     */
    private TestRecordConverter() {
    }


    /**
     * Posts the notification the app would show for the given type, using the user's configured
     * sound.
     */
    public static void sendNotification(NotificationResources.NotificationType type) {

        // Null when that alert is silenced, in which case the notification is built with no sound.
        AlertSound alertSound = getNotificationSound(type);

        // Uses the application context, so the call does not depend on an activity.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(TheApplicationContext.getApplicationContext());
        Notification nf = NotificationCreator.createNotification(type, alertSound, 1);
        // The id is the type's ordinal, so posting the same type again replaces the earlier
        // notification, while different types appear side by side.
        notificationManager.notify(type.ordinal(), nf);
    }


    @Nullable
    private static AlertSound getNotificationSound(NotificationResources.NotificationType type) {
        // Reads the alert settings at index 0 from the CGM provider; silencing is checked first,
        // so a silenced alert never gets a sound.
        AlertSettings alertSettings = ActivitiesConnections.instance().getCGMProvider().getAlertSettings(0);
        if (alertSettings.isAlertSilent(type.toAlertKind())) {
            return null;
        }

        AlertSound alertSound;
        // Only these eight types have their own sound setting; for example, HighGlucose takes the
        // sound of the user high setting.
        switch (type) {
            case UrgentLowGlucose:
                alertSound = alertSettings.getUrgentLow().getAlertSound();
                break;
            case UrgentLowSoonGlucose:
                alertSound = alertSettings.getUrgentLowSoon().getAlertSound();
                break;
            case LowGlucose:
                alertSound = alertSettings.getUserLow().getAlertSound();
                break;
            case HighGlucose:
                alertSound = alertSettings.getUserHigh().getAlertSound();
                break;
            case RiseRate:
                alertSound = alertSettings.getRiseRate().getAlertSound();
                break;
            case FallRate:
                alertSound = alertSettings.getFallRate().getAlertSound();
                break;
            case NoData:
                alertSound = alertSettings.getNoData().getAlertSound();
                break;
            case NoReading:
                alertSound = alertSettings.getNoReading().getAlertSound();
                break;
            default:
                // Every other type falls back to Beep.
                alertSound = AlertSound.Beep;
                break;
        }

        // Reached only when the alert is not silenced; the silent path returned null above.
        return alertSound;
    }

}
