/*
 * Pairs every alert dialog kind with the layout resource it is inflated from, and translates
 * between these constants and the model's AlertKind values. Each constant's layout ID is fixed
 * when the enum loads, and the two sensor-failure layouts depend on a build-wide flag read at that
 * moment. fromAlertKind and toAlertKind are inverses for all 28 constants: converting any constant
 * to its AlertKind and back yields the same constant. AlertKind values with no case map to null.
 * Two predicates classify constants for the dialog UI, one marking glucose alerts and one marking
 * dialogs shown without an acknowledge button.
 */
package com.fendaria.cgm.activities.alertdialogs;

import android.support.annotation.Nullable;

import com.fendaria.cgm.activities.ActivitiesConfig;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.model.enums.AlertKind;

/**
 * This enum contains all of the unique alert dialogs that may be created.
 */
public enum AlertDialogType {

    /**
     * The first seven constants share the generic base layout, so their layout ID alone does not
     * tell them apart; the six glucose ones are picked out by isGlucoseAlert instead.
     */
    UrgentLow(R.layout.alert_dialog_base),
    UrgentLowSoon(R.layout.alert_dialog_base),
    Low(R.layout.alert_dialog_base),
    High(R.layout.alert_dialog_base),
    RiseRate(R.layout.alert_dialog_base),
    FallRate(R.layout.alert_dialog_base),
    /**
     * Uses the base layout like the glucose alerts but is not one, so isGlucoseAlert returns false
     * for it.
     */
    SensorWarmupComplete(R.layout.alert_dialog_base),
    /**
     * The layout is picked once, when the enum is initialised, from
     * ActivitiesConfig.IS_FENDARIA_PRO_ENABLED. When it is set, this constant and SensorFailed share
     * the same popup layout.
     */
    SensorFailedDueToRestart(
            ActivitiesConfig.IS_FENDARIA_PRO_ENABLED ?
            R.layout.sensor_failed_popup_g6pro :
            R.layout.sensor_failed_due_to_restart_popup),
    /**
     * Without the flag this shares sensor_expired_popup with SensorExpiration, so both constants
     * inflate the same layout while still mapping to different AlertKind values.
     */
    SensorFailed(
            ActivitiesConfig.IS_FENDARIA_PRO_ENABLED ?
            R.layout.sensor_failed_popup_g6pro :
            R.layout.sensor_expired_popup),
    LowTransmitterBattery(R.layout.transmitter_battery_low_popup),
    SensorExpirationSixHours(R.layout.sensor_expiration_6_hours_popup),
    SensorExpirationTwoHours(R.layout.sensor_expiration_2_hours_popup),
    SensorExpirationThirtyMinutes(R.layout.sensor_expiration_30_minutes_popup),
    SensorExpiration(R.layout.sensor_expired_popup),
    TransmitterError(R.layout.transmitter_failed_popup),
    /**
     * The three end-of-life stages count down, and the last session is shown through the one-week
     * layout.
     */
    TransmitterEOLThreeWeeks(R.layout.transmitter_expiration_3_weeks_popup),
    TransmitterEOLTwoWeeks(R.layout.transmitter_expiration_2_weeks_popup),
    TransmitterEOLLastSession(R.layout.transmitter_expiration_1_week_popup),
    FirstOfTwoCalibrations(R.layout.dialog_first_of_two_calibrations),
    SensorErrorLowWedge(R.layout.dialog_sensor_low_wedge),
    SensorErrorHighWedge(R.layout.dialog_sensor_high_wedge),
    /**
     * The three disk-space levels follow the three limits handled in fromAlertKind; only the
     * critical one also hides the acknowledge button.
     */
    DiskSpaceLow(R.layout.disk_space_low_popup),
    DiskSpaceVeryLow(R.layout.disk_space_very_low_popup),
    DiskSpaceCritical(R.layout.disk_space_critical_popup),
    /**
     * DialogCreator.createSQLErrorDialog builds this dialog directly, without going through
     * fromAlertKind, and passes a null dismiss action.
     */
    SQLError(R.layout.dialog_sql_error),
    CalibrationRequired(R.layout.dialog_sensor_out_of_cal),
    NoReadings(R.layout.transmitter_no_readings_popup),
    ConsentDeclinedViaWeb(R.layout.data_sharing_disabled_dialog);

    /**
     * Resource ID of the layout for this constant; it is final, so it cannot change after the enum
     * is initialised.
     */
    private final int m_layoutID;

    /**
     * Passes the layoutID into the enum constructor. Enum constructors
     * default to private so we don't need to declare it private.
     *
     * @param layoutID is the layout ID passed to each enum.
     */
    AlertDialogType(int layoutID) {
        this.m_layoutID = layoutID;
    }

    /**
     * Retrieve the layout ID associated with an enum value.
     *
     * @return the layout ID associated with the invoked enum.
     */
    public final int getLayoutID() {
        return m_layoutID;
    }

    /**
     * True for exactly six constants, the four glucose-level alerts and the two rate alerts; every
     * other constant gives false, including SensorWarmupComplete, which has the same base layout.
     */
    public final boolean isGlucoseAlert() {
        return (this == UrgentLow ||
                this == UrgentLowSoon ||
                this == Low ||
                this == High ||
                this == RiseRate ||
                this == FallRate
        );
    }

    /**
     * True for DiskSpaceCritical, SQLError and ConsentDeclinedViaWeb only, so those dialogs are
     * shown without an acknowledge button.
     */
    public final boolean hideAcknowledgeButton() {
        return this == DiskSpaceCritical || this == SQLError || this == ConsentDeclinedViaWeb;
    }


    /**
     * Converts from a AlertKind to an AlertDialogType.
     *
     * @param alertKind is the AlertKind that provides the type we're looking for
     * @return An AlertDialogType or null right now
     */
    @Nullable
    public static AlertDialogType fromAlertKind(AlertKind alertKind) {
        // If we need to account for a specific type add it here
        switch (alertKind) {
            // Each case maps one AlertKind to one constant; a switch on an enum throws
            // NullPointerException for a null argument, so a null alertKind never reaches the
            // default.
            case UrgentLowGlucose:
                return UrgentLow;
            case UrgentLowSoonGlucose:
                return UrgentLowSoon;
            case UserSelectLowGlucose:
                return Low;
            case UserSelectHighGlucose:
                return High;
            case SensorWarmupComplete:
                return SensorWarmupComplete;
            case SensorFailedDueToRestart:
                return SensorFailedDueToRestart;
            case SensorFailed:
                return SensorFailed;
            // The names differ here: the shutoff kind opens the expired-sensor dialog, which is
            // SensorExpiration rather than SensorFailed.
            case SensorShutoff:
                return SensorExpiration;
            // The three pre-expiration stages map in order to the six-hour, two-hour and
            // thirty-minute dialogs; for example, PreSensorExpirationSecond gives
            // SensorExpirationTwoHours.
            case PreSensorExpirationFirst:
                return SensorExpirationSixHours;
            case PreSensorExpirationSecond:
                return SensorExpirationTwoHours;
            case PreSensorExpirationFinal:
                return SensorExpirationThirtyMinutes;
            case RateUpAlarm:
                return RiseRate;
            case RateDownAlarm:
                return FallRate;
            case TransmitterLowBattery:
                return LowTransmitterBattery;
            case TransmitterFailed:
                return TransmitterError;
            case TransmitterEndOfLifeFirst:
                return TransmitterEOLThreeWeeks;
            case TransmitterEndOfLifeSecond:
                return TransmitterEOLTwoWeeks;
            case TransmitterEndOfLifeFinal:
                return TransmitterEOLLastSession;
            case DiskSpaceBelowFirstLimit:
                return DiskSpaceLow;
            case DiskSpaceBelowSecondLimit:
                return DiskSpaceVeryLow;
            case DiskSpaceBelowSevereLimit:
                return DiskSpaceCritical;
            case SQLError:
                return SQLError;
            // A dual blood drop request shows the first-of-two-calibrations dialog.
            case DualBloodDrop:
                return FirstOfTwoCalibrations;
            case SensorLowWedgeError:
                return SensorErrorLowWedge;
            case SensorHighWedgeError:
                return SensorErrorHighWedge;
            case CalibrationRequired:
                return CalibrationRequired;
            case NoReadings:
                return NoReadings;
            case ConsentDeclinedViaWeb:
                return ConsentDeclinedViaWeb;
            // Any AlertKind without a case above lands here; DialogCreator.createDialogForAlert
            // and cancelDialogForAlert check for this null and return without doing anything.
            default:
                // We want to fail gracefully if we can't map it then just
                // return null. That way we know the map went wrong but we
                // know we won't crash.
                return null;
        }
    }

    /**
     * Reverse of fromAlertKind, case for case; for example, RiseRate gives RateUpAlarm, and
     * fromAlertKind(RateUpAlarm) returns RiseRate again.
     */
    public static AlertKind toAlertKind(AlertDialogType e) {
        switch (e) {
            case UrgentLow:
                return AlertKind.UrgentLowGlucose;
            case UrgentLowSoon:
                return AlertKind.UrgentLowSoonGlucose;
            case Low:
                return AlertKind.UserSelectLowGlucose;
            case High:
                return AlertKind.UserSelectHighGlucose;
            case RiseRate:
                return AlertKind.RateUpAlarm;
            case FallRate:
                return AlertKind.RateDownAlarm;
            case SensorWarmupComplete:
                return AlertKind.SensorWarmupComplete;
            case SensorFailedDueToRestart:
                return AlertKind.SensorFailedDueToRestart;
            case SensorFailed:
                return AlertKind.SensorFailed;
            case LowTransmitterBattery:
                return AlertKind.TransmitterLowBattery;
            case SensorExpirationSixHours:
                return AlertKind.PreSensorExpirationFirst;
            case SensorExpirationTwoHours:
                return AlertKind.PreSensorExpirationSecond;
            case SensorExpirationThirtyMinutes:
                return AlertKind.PreSensorExpirationFinal;
            case SensorExpiration:
                return AlertKind.SensorShutoff;
            case TransmitterError:
                return AlertKind.TransmitterFailed;
            case TransmitterEOLThreeWeeks:
                return AlertKind.TransmitterEndOfLifeFirst;
            case TransmitterEOLTwoWeeks:
                return AlertKind.TransmitterEndOfLifeSecond;
            case TransmitterEOLLastSession:
                return AlertKind.TransmitterEndOfLifeFinal;
            case DiskSpaceLow:
                return AlertKind.DiskSpaceBelowFirstLimit;
            case DiskSpaceVeryLow:
                return AlertKind.DiskSpaceBelowSecondLimit;
            case DiskSpaceCritical:
                return AlertKind.DiskSpaceBelowSevereLimit;
            case FirstOfTwoCalibrations:
                return AlertKind.DualBloodDrop;
            case SQLError:
                return AlertKind.SQLError;
            case SensorErrorLowWedge:
                return AlertKind.SensorLowWedgeError;
            case SensorErrorHighWedge:
                return AlertKind.SensorHighWedgeError;
            case CalibrationRequired:
                return AlertKind.CalibrationRequired;
            case NoReadings:
                return AlertKind.NoReadings;
            case ConsentDeclinedViaWeb:
                return AlertKind.ConsentDeclinedViaWeb;
            // Every constant has its own case above, so a non-null argument never gets here; a
            // null argument throws NullPointerException at the switch instead.
            default:
                return null;
        }
    }
}
