/*
 * Enumerates alert kinds and groups them through instance predicates, each a fixed membership test
 * with no state. The groups overlap: every glucose kind is also a user kind, and every user kind
 * and every critical kind also enables mute override. Every mute-override kind is also a real
 * alert. Only isMuteOverrideEnabled builds on another predicate, starting from isUserAlert.
 */
package com.fendaria.cgm.model.enums;

public enum AlertKind {
    None,

    UrgentLowGlucose,
    UrgentLowSoonGlucose,
    UserSelectLowGlucose,
    UserSelectHighGlucose,
    NormalGlucose,

    // sensor-related alerts
    CalibrationRequired,
    FingerStickRequest,
    SensorFailed,
    SensorFailedDueToRestart,
    SensorWarmupComplete,
    DualBloodDrop,
    OneOfTwoDrops,
    SensorRemoved,
    SensorShutoff,
    PreSensorExpirationFirst,
    PreSensorExpirationSecond,
    PreSensorExpirationFinal,
    SensorHighWedgeError,
    SensorLowWedgeError,
    NormalWedge,

    OutOfRange,
    RateUpAlarm,
    RateMediumUp,
    RiseRateDisabledRateUp,
    RiseRateDisabledRateMediumUp,
    RateFlat,
    RateMediumDown,
    RateDownAlarm,
    FallRateDisabledRateDown,
    FallRateDisabledRateMediumDown,

    // general system alerts
    AberrationDetected,
    CalibrationValueEntered,
    TransmitterLowBattery,
    TransmitterFailed,
    NoCalibrationNeeded,
    TransmitterEndOfLifeFirst,
    TransmitterEndOfLifeSecond,
    TransmitterEndOfLifeFinal,
    PacketReceived,
    PairingFailed,
    DiskSpaceBelowFirstLimit,
    DiskSpaceBelowSecondLimit,
    DiskSpaceBelowSevereLimit,
    DiskSpaceAboveFirstLimit,
    DiskSpaceAboveSecondLimit,
    DiskSpaceAboveSevereLimit,
    BluetoothRadioOn,
    BluetoothRadioOff,
    CoarseLocationPermissionOn,
    CoarseLocationPermissionOff,
    SQLError,

    // CGM alerts
    TransmitterPaired,
    CGMAlertTypeSQLiteErrorRecoverable,
    CGMAlertTypeTerminated,

    NoReadings,
    LongActingInsulinLogged,

    FirstInsulinDoseInactivate,
    SecondInsulinDoseInactivate,

    JoinedSessionOnTransmitter,
    TrendSignalLoss,
    ConsentDeclinedViaWeb,
    ConsentAcceptedViaWeb,
    ShowOnDuoAuthInfo;


    /** Determines if the specified {@link AlertKind} is for user alerts.
     *
     *  @return TRUE if the alert kind is a user alert.
     */
     public final boolean isUserAlert() {
        // Eight kinds qualify: the four glucose-threshold kinds, the two rate alarms, OutOfRange
        // and NoReadings. The medium-rate and rate-disabled kinds return false.
        return (this == UrgentLowGlucose ||
                this == UrgentLowSoonGlucose ||
                this == UserSelectLowGlucose ||
                this == UserSelectHighGlucose ||
                this == RateUpAlarm ||
                this == RateDownAlarm ||
                this == OutOfRange ||
                this == NoReadings);
    }

    /** Determines if the specified {@link AlertKind} is for an alert related to glucose.
     *
     *  @return TRUE if the alert is glucose-related.
     */
    public final boolean isGlucoseAlert() {
        // Same set as isUserAlert minus OutOfRange and NoReadings, so a glucose alert is always a
        // user alert but not the reverse.
        return (this == UrgentLowGlucose ||
                this == UrgentLowSoonGlucose ||
                this == UserSelectLowGlucose ||
                this == UserSelectHighGlucose ||
                this == RateUpAlarm ||
                this == RateDownAlarm);
    }

    /** Determines whether the specified {@link AlertKind} is a sensor expiration alert.
     */
    public final boolean isSensorExpirationAlert() {
        // SensorShutoff counts here alongside the three pre-expiration stages.
        return (this == SensorShutoff || this == PreSensorExpirationFirst || this == PreSensorExpirationSecond || this == PreSensorExpirationFinal);
    }

    /**
     * True only for the three transmitter end-of-life stages; TransmitterLowBattery and
     * TransmitterFailed return false.
     */
    public final boolean isTransmitterEolAlert() {
        return this == TransmitterEndOfLifeFirst
                || this == TransmitterEndOfLifeSecond
                || this == TransmitterEndOfLifeFinal;
    }

    /**
     * True for every user alert plus eleven sensor, transmitter, storage, database and pairing
     * kinds. For example, DiskSpaceBelowSevereLimit returns true while DiskSpaceBelowFirstLimit
     * and DiskSpaceBelowSecondLimit return false.
     */
    public final boolean isMuteOverrideEnabled() {
        return isUserAlert() || this == SensorLowWedgeError || this == SensorHighWedgeError ||
                this == DualBloodDrop || this == SensorFailedDueToRestart ||
                this == SensorFailed || this == SensorShutoff || this == CalibrationRequired ||
                this == TransmitterFailed || this == DiskSpaceBelowSevereLimit ||
                this == SQLError || this == PairingFailed;
    }

    /** Determines whether specified {@link AlertKind} is a critical system alert.
     */
    public final boolean isCriticalAlert() {
        // UrgentLowGlucose is the only glucose kind here, so UrgentLowSoonGlucose is not critical.
        // Every kind listed also makes isMuteOverrideEnabled return true.
        return (this == SensorFailed || this == TransmitterFailed || this == SensorFailedDueToRestart || this == UrgentLowGlucose  || this == SQLError);
    }

    public final boolean isRealAlert() {
        // The switch has no default, so any constant not listed reaches the final return false,
        // including kinds added later. Of each on/off or below/above pair only one side is listed:
        // BluetoothRadioOff is true and BluetoothRadioOn false, ConsentDeclinedViaWeb is true and
        // ConsentAcceptedViaWeb false.
        switch (this) {
            case UrgentLowGlucose:
            case UrgentLowSoonGlucose:
            case UserSelectLowGlucose:
            case UserSelectHighGlucose:
            case RateUpAlarm:
            case RateDownAlarm:
            case OutOfRange:
            case NoReadings:
            case SensorLowWedgeError:
            case SensorHighWedgeError:
            case SensorWarmupComplete:
            case DualBloodDrop:
            case OneOfTwoDrops:
            case SensorFailedDueToRestart:
            case SensorFailed:
            case TransmitterLowBattery:
            case PreSensorExpirationFirst:
            case PreSensorExpirationSecond:
            case PreSensorExpirationFinal:
            case SensorShutoff:
            case CalibrationRequired:
            case TransmitterFailed:
            case FingerStickRequest:
            case TransmitterEndOfLifeFirst:
            case TransmitterEndOfLifeSecond:
            case TransmitterEndOfLifeFinal:
            case BluetoothRadioOff:
            case PairingFailed:
            case DiskSpaceBelowFirstLimit:
            case DiskSpaceBelowSecondLimit:
            case DiskSpaceBelowSevereLimit:
            case SQLError:
            case CoarseLocationPermissionOff:
            case ConsentDeclinedViaWeb:
                return true;
        }
        return false;
    }

    public final boolean isOnDuoAlert() {
            // Only ShowOnDuoAuthInfo returns true, and that kind belongs to none of the other
            // groups.
            return this == ShowOnDuoAuthInfo;
    }
}
