/*
 * Turns one alert state history entry into an event record. The record holds the local recorded
 * time, the event id parsed as a UUID, a fixed name for the alert kind and a name for its state.
 * The constructor calls each private mapper once, and the record version is "1.0" for every
 * instance. The two mappers treat unlisted input differently: an unlisted state becomes "Unknown",
 * while an unlisted alert kind throws and aborts the constructor.
 */
package com.fendaria.cgm.bulkdata.data_post_objects.records.public_data;

import com.fendaria.cgm.bulkdata.data_post_objects.records.DataPostRecord;
import com.fendaria.cgm.model.AlertStateHistoryRecord;
import com.fendaria.cgm.model.ISO8601DateConverter;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertState;

import java.util.UUID;

@SuppressWarnings("unused")
public class DataPostAlertEventRecord extends DataPostRecord
{
    private final String RecordVersion = "1.0";
    private String RecordedTime;
    private UUID AlertId;
    private String AlertName;
    @SuppressWarnings("FieldCanBeLocal")
    private String AlertState;

    public DataPostAlertEventRecord(AlertStateHistoryRecord alertStateRecord)
    {
        super();
        this.RecordedTime = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(alertStateRecord.getRecordedTimestamp());
        // UUID.fromString throws IllegalArgumentException when the event id is not in UUID form,
        // so such an entry cannot become a record.
        this.AlertId = UUID.fromString(alertStateRecord.getEventId());
        this.AlertName = getAlertName(alertStateRecord.getAlertType());
        this.AlertState = getAlertState(alertStateRecord.getAlertState());
    }

    /**
     * Maps the three listed states to their names; any other value yields "Unknown" rather than
     * failing.
     */
    private String getAlertState(AlertState alertState)
    {
        switch (alertState)
        {
            case AlertStateInactive:
                return "Inactive";
            case AlertStateActiveSnoozed:
                return "ActiveSnoozed";
            case AlertStateActiveAlarming:
                return "ActiveAlarming";
            default:
                return "Unknown";
        }
    }

    /**
     * Many names differ from the enum constant, so the returned string cannot be derived from the
     * constant's name. For example, UrgentLowGlucose gives "FixedLow" and PairingFailed gives
     * "TransmitterNotFound". The eight kinds that AlertSettingRecord also handles map to the same
     * strings there.
     */
    private String getAlertName(AlertKind alertType)
    {
        switch (alertType)
        {
            // The three pre-expiration kinds and SensorShutoff map to time-before-expiry names:
            // Final gives 30 minutes, Second gives 2 hours, First gives 6 hours and shutoff gives
            // 0 minutes.
            case PreSensorExpirationFinal:
                return "SensorExpiration30Min";
            case PreSensorExpirationSecond:
                return "SensorExpiration2Hr";
            case PreSensorExpirationFirst:
                return "SensorExpiration6Hr";
            case SensorShutoff:
                return "SensorExpiration0Min";
            case OneOfTwoDrops:
                return "SecondStartupCalibration";
            case SensorFailed:
                return "FailedSensor";
            case TransmitterLowBattery:
                return "LowTransmitterBattery";
            case UrgentLowGlucose:
                return "FixedLow";
            case RateDownAlarm:
                return "Fall";
            case SensorHighWedgeError:
                return "HighWedge";
            case UrgentLowSoonGlucose:
                return "UrgentLowSoon";
            case DualBloodDrop:
                return "TwoStartupCalibrations";
            case UserSelectLowGlucose:
                return "Low";
            case UserSelectHighGlucose:
                return "High";
            case RateUpAlarm:
                return "Rise";
            case TransmitterFailed:
                return "TransmitterError";
            case OutOfRange:
                return "OutOfRange";
            case SensorLowWedgeError:
                return "LowWedge";
            case CalibrationRequired:
                return "CalibrationRequired";
            case FingerStickRequest:
                return "CalibrationRequested";
            case NoReadings:
                return "NoReadings";
            case SensorWarmupComplete:
                return "SensorWarmupComplete";
            // Transmitter end-of-life stages: First maps to three weeks, Second to two weeks and
            // Final to the last session.
            case TransmitterEndOfLifeFirst:
                return "TransmitterEOL3Weeks";
            case TransmitterEndOfLifeSecond:
                return "TransmitterEOL2Weeks";
            case TransmitterEndOfLifeFinal:
                return "TransmitterEOLLastSession";
            case BluetoothRadioOff:
                return "NoBluetooth";
            case PairingFailed:
                return "TransmitterNotFound";
            // The disk space kinds run from OK through low and very low to critical.
            case DiskSpaceAboveFirstLimit:
                return "DiskSpaceOk";
            case DiskSpaceBelowFirstLimit:
                return "DiskSpaceLow";
            case DiskSpaceBelowSecondLimit:
                return "DiskSpaceVeryLow";
            case DiskSpaceBelowSevereLimit:
                return "DiskSpaceCritical";

            case TransmitterPaired:
                return "PairingRequest";
            case CGMAlertTypeTerminated:
                return "TerminatedAlert";
            case CGMAlertTypeSQLiteErrorRecoverable:
                return "RecoverableSQLError";
            case SQLError:
                return "UnrecoverableSQLError";
            case CoarseLocationPermissionOff:
                return "CoarseLocationOff";
            case ConsentDeclinedViaWeb:
                return "ConsentDeclinedViaWeb";

            case SensorFailedDueToRestart:
                return "SensorFailedDueToRestart";
            // Any enum constant not named above throws IllegalArgumentException.
            default:
                throw new IllegalArgumentException("Alert type not recognized. This should not have happened normally.");
        }
    }

    /**
     * Returns the local-time string built from the history entry's recorded timestamp.
     */
    @Override
    public String getRecordedDisplayTime()
    {
        return RecordedTime;
    }
}
