/*
 * Builds the alert list for the current CGM algorithm state each time collectAlerts is called. The
 * state switch picks warmup, calibration and wedge alerts, checkGlucoseAlerts adds level and trend
 * alerts, and then aberration and no-reading checks run for every state. Alerts added through
 * addAlert and addGlucoseAlert are dropped until a session has started, except three terminal
 * kinds in addAlert. State carried across calls lives in the no-reading fields here and in the
 * data manager's key values (warmup-complete flag, urgent-low-soon start time).
 */
package com.fendaria.cgm.provider;

import com.fendaria.cgm.model.AlertInstanceInformation;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlgorithmState;
import com.fendaria.cgm.model.enums.TrendArrow;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeBase;

import java.util.ArrayList;

final class AlertEvaluator {
    private final CgmDataManager context;
    /**
     * Set by suppressNoReadingAlert and cleared whenever the algorithm is not in
     * TemporarySensorFailure, so suppression covers a single failure run.
     */
    private boolean noReadingSuppressed = false;
    /**
     * Timestamp of the EGV record at which the current temporary-failure run began; null outside
     * such a run.
     */
    private SystemTime noReadingSince;
    /**
     * One list reused by every call; collectAlerts returns this same instance, so a caller holding
     * the result sees it cleared and refilled on the next call.
     */
    private ArrayList<AlertInstanceInformation> alerts = new ArrayList<>();

    public AlertEvaluator(CgmDataManager context) {
        this.context = context;
    }

    public final Iterable<AlertInstanceInformation> collectAlerts() {
        // Emptied first so alerts from the previous evaluation do not carry over.
        alerts.clear();

        AlgorithmState state = this.context.getCurrentStateInfo().getLocalAlgorithmState();

        // States with no case here, such as TemporarySensorFailure, add nothing in this switch but
        // still reach the aberration and no-reading checks below.
        switch (state) {
            case InCalibration:
                // Entering calibration ends the initial start-up period in the key values.
                this.context.getKeyValues().setInitialCgmStartUpPeriod(false);
                // The flag is set to true in SensorWarmup and cleared just below, so the
                // warmup-complete alert can fire only on the first InCalibration evaluation after
                // warmup, and only in auto-cal mode.
                if (this.context.getKeyValues().shouldShowWarmupCompleteAlert() && this.context.getKeyValues().isAppInAutoCal()) {
                    this.alerts.add(new AlertInstanceInformation(AlertKind.SensorWarmupComplete));
                }
                this.context.getKeyValues().setShouldShowWarmupCompleteAlert(false);
                checkGlucoseAlerts();
                break;
            case CalibrationRequest:
            case OutlierCalibrationRequest:
                checkGlucoseAlerts();
                // The finger-stick request comes after the glucose alerts, so it follows them in
                // the returned list.
                addAlert(AlertKind.FingerStickRequest);
                break;
            case SensorWarmup:
                this.context.getKeyValues().setShouldShowWarmupCompleteAlert(true);
                break;
            case CalibrationError0:
                this.raiseLowWedgeError();
                break;
            case CalibrationError1:
                this.raiseHighWedgeError();
                break;
            case CalibrationLinearityFitFailure:
            case OutOfCalDueToOutlier:
                this.raiseCalibrationRequired();
                break;
            case FirstOfTwoBGsNeeded:
                this.context.getKeyValues().setInitialCgmStartUpPeriod(false);
                // DualBloodDrop is shown only when no meter reading exists or the latest one is
                // old enough, so the alert does not repeat right after a reading is entered.
                if (this.isMeterReadingDue()) {
                    addAlert(AlertKind.DualBloodDrop);
                }
                break;
            case SecondOfTwoBGsNeeded:
                if (this.isMeterReadingDue()) {
                    addAlert(AlertKind.OneOfTwoDrops);
                }
                break;
            case CalState_InCalDisplay:
                // The in-calibration display state adds the same two status alerts as
                // InCalibration but no glucose alerts.
                addAlert(AlertKind.NormalWedge);
                addAlert(AlertKind.NoCalibrationNeeded);
                break;
            case CalState_HighWedgeDisplay:
                this.raiseHighWedgeError();
                break;
            case CalState_LowWedgeDisplay:
                this.raiseLowWedgeError();
                break;
            case CalState_LinearityFitDisplay:
                this.raiseCalibrationRequired();
                break;
            default:
                break;
        }

        // Aberration is checked whatever the state, but addAlert still drops it before a session
        // starts.
        if (this.context.getCurrentStateInfo().isCountsAberrant() ||
                this.context.getCurrentStateInfo().isResidualAberrant()) {
            addAlert(AlertKind.AberrationDetected);
        }

        UserAlertProperties noReadingProperties = context.getActiveAlertSettings().getNoReading();
        boolean isWarmupComplete = this.context.hasWarmupEnded();
        // Compares by numeric value rather than by enum identity.
        boolean isTemporarySensorFailure = this.context.getCurrentStateInfo().getLocalAlgorithmState().getValue()
                == AlgorithmState.TemporarySensorFailure.getValue();

        // Example: a failure run whose EGV stamp is 1000 s with a repeat time of 1200 s gives
        // NoReadings on every call at or after 2200 s while the run lasts, if enabled, warmed up
        // and not suppressed.
        if (isTemporarySensorFailure) {
            if (noReadingSince == null) {
                // The start is taken from the EGV record's stamp, not the current time, so waiting
                // counts from when that record was made.
                noReadingSince = this.context.getCurrentStateInfo().getEgvRecord().getSystemTimeStamp();
            }
            if (SystemTime.getCurrentSystemTime().subtract(noReadingSince).getSeconds() >= noReadingProperties.getRepeatTime().getSeconds()) {
                if (noReadingProperties.isEnabled() && isWarmupComplete && !noReadingSuppressed) {
                    // Added straight to the list, so this alert skips the session-started check
                    // that addAlert applies.
                    AlertInstanceInformation alert = AlertInstanceInformation
                            .createTerminalNoiseAlert(AlertKind.NoReadings);
                    this.alerts.add(alert);
                }
            }
        } else {
            // Any state other than temporary failure clears the start, so a later failure is
            // measured from a new stamp.
            noReadingSince = null;
            noReadingSuppressed = false;
        }

        // The same reused list instance as every other call.
        return alerts;
    }

    /**
     * Suppresses the "no reading" alert until the algorithm leaves the
     * temporary sensor failure state.
     */
    public final void suppressNoReadingAlert() {
        // Has no effect once the state leaves TemporarySensorFailure, because the next
        // collectAlerts call resets the flag.
        noReadingSuppressed = true;
    }

    /**
     * Adds status, glucose-level and trend-rate alerts; called from the InCalibration and
     * calibration-request cases.
     */
    private void checkGlucoseAlerts() {
        addAlert(AlertKind.NormalWedge);
        // The request states reach this method too, but only InCalibration adds
        // NoCalibrationNeeded.
        if (this.context.getCurrentStateInfo().getLocalAlgorithmState() == AlgorithmState.InCalibration) {
            addAlert(AlertKind.NoCalibrationNeeded);
        }

        // no glucose alerts below an EGV of 39
        if(this.context.getCurrentStateInfo().getLocalEgv() < 39) {
            return;
        }

        // Below this point EGV is at least 39, so every glucose alert is built from a readable
        // value.
        LocalAlgorithmState stateInfo = this.context.getCurrentStateInfo();
        AlertSettings alertSettings = this.context.getActiveAlertSettings();
        int localEgv = stateInfo.getLocalEgv();
        int predictedEgv = stateInfo.getPredictiveEgv();
        TrendArrow trendArrow = stateInfo.getLocalTrendArrow();
        UserAlertProperties urgentLowSoon = alertSettings.getUrgentLowSoon();
        UserAlertProperties userLow = alertSettings.getUserLow();
        UserAlertProperties userHigh = alertSettings.getUserHigh();

        // 55 is the urgent low glucose limit
        if (urgentLowSoon.isEnabled() && predictedEgv <= 55
                && predictedEgv >= 39 && localEgv > 55 &&
                (this.context.getPreviousStateInfo() == null
                        || !this.context.getPreviousStateInfo().isInSignalLoss())) {
            // Example: local 70 with predicted 50 gives UrgentLowSoon; local 50 fails the local >
            // 55 test and falls to UrgentLow instead. A previous state in signal loss also blocks
            // the predictive alert.
            addGlucoseAlert(AlertKind.UrgentLowSoonGlucose, localEgv, trendArrow);

            // The start time is recorded once per run of urgent-low-soon and kept across calls
            // until the condition fails.
            if (this.context.getKeyValues().getUrgentLowSoonStartTime() == null) {
                this.context.getKeyValues().setUrgentLowSoonStartTime(SystemTime.getCurrentSystemTime().getTimeInSeconds());
            }
        } else {
            // Any evaluation without urgent-low-soon clears the start time, so the next run starts
            // fresh.
            this.context.getKeyValues().setUrgentLowSoonStartTime(null);

            // Only the first matching level in this chain is added. Example: local 70 with user
            // low enabled at 80 gives UserSelectLow even if user high is also enabled.
            if (localEgv <= 55) {
                addGlucoseAlert(AlertKind.UrgentLowGlucose, localEgv, trendArrow);
            } else if (userLow.isEnabled() && localEgv <= userLow.getThreshold()) {
                addGlucoseAlert(AlertKind.UserSelectLowGlucose, localEgv, trendArrow);
            } else if (userHigh.isEnabled() && localEgv >= userHigh.getThreshold()) {
                addGlucoseAlert(AlertKind.UserSelectHighGlucose, localEgv, trendArrow);
            } else {
                addGlucoseAlert(AlertKind.NormalGlucose, localEgv, trendArrow);
            }
        }


        stateInfo = this.context.getCurrentStateInfo();
        alertSettings = this.context.getActiveAlertSettings();
        localEgv = stateInfo.getLocalEgv();
        trendArrow = stateInfo.getLocalTrendArrow();
        UserAlertProperties riseRate = alertSettings.getRiseRate();
        UserAlertProperties fallRate = alertSettings.getFallRate();

        // At most one rate alert is added per call; a disabled setting still adds a "disabled"
        // variant rather than nothing.
        switch (trendArrow) {
            case DoubleUp:
                if (riseRate.isEnabled()) {
                    addGlucoseAlert(AlertKind.RateUpAlarm, localEgv, trendArrow);
                } else {
                    addGlucoseAlert(AlertKind.RiseRateDisabledRateUp, localEgv, trendArrow);
                }
                break;
            case SingleUp:
                if (riseRate.isEnabled()) {
                    // Example: a rise threshold of 3 turns a single-up arrow into a medium-up
                    // alert, while 2 or less keeps the full up alarm.
                    if (riseRate.getThreshold() > 2) {
                        addGlucoseAlert(AlertKind.RateMediumUp, localEgv, trendArrow);
                    } else {
                        addGlucoseAlert(AlertKind.RateUpAlarm, localEgv, trendArrow);
                    }
                } else {
                    addGlucoseAlert(AlertKind.RiseRateDisabledRateMediumUp, localEgv, trendArrow);
                }
                break;
            case FortyFiveUp:
                if (riseRate.isEnabled()) {
                    addGlucoseAlert(AlertKind.RateMediumUp, localEgv, trendArrow);
                } else {
                    addGlucoseAlert(AlertKind.RiseRateDisabledRateMediumUp, localEgv, trendArrow);
                }
                break;
            case DoubleDown:
                if (fallRate.isEnabled()) {
                    addGlucoseAlert(AlertKind.RateDownAlarm, localEgv, trendArrow);
                } else {
                    addGlucoseAlert(AlertKind.FallRateDisabledRateDown, localEgv, trendArrow);
                }
                break;
            case SingleDown:
                if (fallRate.isEnabled()) {
                    // Same split as the rising case: a fall threshold above 2 downgrades a
                    // single-down arrow to a medium-down alert.
                    if (fallRate.getThreshold() > 2) {
                        addGlucoseAlert(AlertKind.RateMediumDown, localEgv, trendArrow);
                    } else {
                        addGlucoseAlert(AlertKind.RateDownAlarm, localEgv, trendArrow);
                    }
                } else {
                    addGlucoseAlert(AlertKind.FallRateDisabledRateMediumDown, localEgv, trendArrow);
                }
                break;
            case FortyFiveDown:
                if (fallRate.isEnabled()) {
                    addGlucoseAlert(AlertKind.RateMediumDown, localEgv, trendArrow);
                } else {
                    addGlucoseAlert(AlertKind.FallRateDisabledRateMediumDown, localEgv, trendArrow);
                }
                break;
            case NotComputable:
            // No rate alert is added for arrows with no usable rate.
            case RateOutOfRange:
                break;
            case Flat:
                addGlucoseAlert(AlertKind.RateFlat, localEgv, trendArrow);
                break;
            default:
                // Any arrow constant without a case here makes collectAlerts throw.
                throw new IllegalStateException("Unknown arrow: " + trendArrow);
        }
    }

    /**
     * Silently adds nothing until a session has started.
     */
    private void addGlucoseAlert(AlertKind alertID, int egv, TrendArrow trendArrow) {
        if (this.context.getCurrentStateInfo().isSessionStarted()) {
            AlertInstanceInformation newAlert = AlertInstanceInformation.createGlucoseAlert(alertID, egv, trendArrow);
            this.alerts.add(newAlert);
        }
    }

    private void addAlert(AlertKind alert) {
        // These three kinds are added even when no session has started; all others need one.
        boolean terminalAlert = alert == AlertKind.SensorShutoff || alert == AlertKind.SensorFailedDueToRestart
                || alert == AlertKind.SensorFailed;

        if (terminalAlert) {
            AlertInstanceInformation alertInstance = new AlertInstanceInformation(alert);
            this.alerts.add(alertInstance);
        } else {
            if (this.context.getCurrentStateInfo().isSessionStarted()) {
                AlertInstanceInformation alertInstance = new AlertInstanceInformation(alert);
                this.alerts.add(alertInstance);
            }
        }
    }

    /**
     * A missing previous state counts as transitional, so the first evaluation can raise the
     * error.
     */
    private boolean isPreviousStateTransitional() {
        if (this.context.getPreviousStateInfo() == null) {
            return true;
        } else {
            AlgorithmState previousState = this.context.getPreviousStateInfo().getLocalAlgorithmState();

            // Error states are not in this list, so wedge and calibration errors are raised on the
            // first evaluation after a transitional state, and staying in the error state does not
            // raise them again.
            return previousState == AlgorithmState.SensorWarmup ||
                    previousState == AlgorithmState.InCalibration ||
                    previousState == AlgorithmState.CalibrationRequest ||
                    previousState == AlgorithmState.SecondOfTwoBGsNeeded ||
                    previousState == AlgorithmState.FirstOfTwoBGsNeeded ||
                    previousState == AlgorithmState.OutlierCalibrationRequest ||
                    previousState == AlgorithmState.TemporarySensorFailure ||
                    previousState == AlgorithmState.SessionStopped ||
                    previousState == AlgorithmState.SensorFailedDueToCountsAberration ||
                    previousState == AlgorithmState.SensorFailedDueToResidualAberration ||
                    previousState == AlgorithmState.SensorFailedDueToProgressiveSensorDecline ||
                    previousState == AlgorithmState.SensorFailedDueToRestart ||
                    previousState == AlgorithmState.SensorFailedDueToHighCountsAberration ||
                    previousState == AlgorithmState.SensorFailedDueToLowCountsAberration ||
                    previousState == AlgorithmState.SessionExpired ||
                    previousState == AlgorithmState.SessionFailedDueToUnrecoverableError ||
                    previousState == AlgorithmState.SessionFailedDueToTransmitterError ||
                    previousState == AlgorithmState.CalState_FirstOfTwoCalibrationsNeeded ||
                    previousState == AlgorithmState.CalState_SecondOfTwoCalibrationsNeeded ||
                    previousState == AlgorithmState.CalState_InCalDisplay ||
                    previousState == AlgorithmState.CalState_StartUp;
        }
    }

    private void raiseHighWedgeError() {
        if (isPreviousStateTransitional()) {
            this.addAlert(AlertKind.SensorHighWedgeError);
        }
    }

    private void raiseLowWedgeError() {
        if (isPreviousStateTransitional()) {
            this.addAlert(AlertKind.SensorLowWedgeError);
        }
    }

    private void raiseCalibrationRequired() {
        if (isPreviousStateTransitional()) {
            this.addAlert(AlertKind.CalibrationRequired);
        }
    }

    private boolean isMeterReadingDue() {
        // With no meter readings at all, a reading is always due.
        ArrayList<Meter> meters = this.context.getMetersFromUser();
        if (meters.isEmpty()) {
            return true;
        }

        // Takes the last list element as the latest reading. Example: a stamp of 1000 s makes a
        // reading due once the current time reaches 1900 s.
        Meter lastMeter = meters.get(meters.size() - 1);

        // due once the last meter reading is at least 15 minutes old
        return lastMeter.getMeterTimeStamp().getTimeInSeconds() + 900L <= TimeBase.currentTimeSeconds();
    }
}
