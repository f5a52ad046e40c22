/*
 * Turns a LocalAlgorithmState plus transmitter status into the DisplayGlucose shown to the user.
 * resolveDisplayGlucose tries its cases in a fixed order and returns at the first match:
 * transmitter failure, no session, a session started only on the receiver inside the data-gap
 * window, communication loss, time loss, glucose-value aberrations, and finally the algorithm
 * state mapped through a switch. The SessionStateTracker given at construction supplies session
 * status and start time, while the algorithm state supplies the glucose, predicted glucose and
 * trend shown in the ordinary cases.
 */
package com.fendaria.cgm.provider;

import com.fendaria.cgm.model.DisplayGlucose;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.model.enums.EGVDisplayState;
import com.fendaria.cgm.model.enums.SpecialGlucoseValues;
import com.fendaria.cgm.model.enums.TrendArrow;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeBase;

final class GlucoseDisplayResolver {

    /**
     * Shared tracker read for whether a session is running and when it started; this class only
     * reads it.
     */
    private SessionStateTracker sessionTracker;

    GlucoseDisplayResolver(SessionStateTracker sessionTracker) {
        this.sessionTracker = sessionTracker;
    }

    final DisplayGlucose resolveDisplayGlucose(LocalAlgorithmState algState,
        boolean isTransmitterFailure, TransmitterInfo transmitterInfo) {
        // Checked first so that a failed transmitter overrides every session and glucose state;
        // the time stamp is SystemTime.Unknown rather than a session start time.
        if (isTransmitterFailure) {
            return new DisplayGlucose(
                SpecialGlucoseValues.SensorNotActive.getValue(),
                SpecialGlucoseValues.PredictedEgvUnavailable.getValue(),
                TrendArrow.NotComputable, EGVDisplayState.TransmitterFailed,
                SystemTime.Unknown);
        }
        if (!sessionTracker.isSessionStarted()) {
            EGVDisplayState displayState = EGVDisplayState.SensorRemoved;
            // When remaining transmitter time is below
            // START_TIMESPAN_FOR_TRANSMITTER_EOL_PAIR_NEW, the first character of the transmitter
            // ID decides the message: 'F' gives SensorExpired and any other character gives
            // PairNewTransmitter. At or above the threshold, the state stays SensorRemoved.
            if (transmitterInfo.getTransmitterRemainingTime().getSeconds() < CgmDataManager.START_TIMESPAN_FOR_TRANSMITTER_EOL_PAIR_NEW
                .getSeconds()) {
                String tid = transmitterInfo.getTransmitterId().toString();
                if (tid.charAt(0) == 'F') {
                    displayState = EGVDisplayState.SensorExpired;
                } else {
                    displayState = EGVDisplayState.PairNewTransmitter;
                }
            }
            return new DisplayGlucose(
                SpecialGlucoseValues.SensorNotActive.getValue(),
                SpecialGlucoseValues.PredictedEgvUnavailable.getValue(),
                TrendArrow.NotComputable, displayState,
                new SystemTime(4294967295L));
        }

        // If a start command is sent (session started only on the receiver)
        // then we always display a
        // SensorOutOfCal message before the session has been started on the transmitter (after the data gap)
        if (sessionTracker.isSessionStartedOnlyOnTheReceiver()
            && ((SystemTime.getCurrentSystemTime().getTimeInSeconds() - sessionTracker
                .getSessionStartTime().getTimeInSeconds()) < CgmDataManager.TIMESPAN_FOR_DATA_GAP)) {
            // Once the seconds elapsed since the tracker's start time reach TIMESPAN_FOR_DATA_GAP,
            // this case no longer applies and resolution falls through to the checks below.
            return new DisplayGlucose(SpecialGlucoseValues.SensorOutOfCal.getValue(),
                SpecialGlucoseValues.PredictedEgvUnavailable.getValue(), TrendArrow.NotComputable,
                EGVDisplayState.StartUpPeriod, algState.getSessionStartTime());
        }
        // check for communication problem
        long currentUTC = TimeBase.currentTimeSeconds();
        // The gap is measured from the record's recorded time stamp to TimeBase seconds. For
        // example, a record stamped 1000 with now at 1400 is a 400-second gap, which counts as
        // loss only if it exceeds TIMESPAN_FOR_DATA_GAP; an equal gap does not.
        boolean commLossDetected =
            (currentUTC - algState.getEgvRecord().getRecordedTimeStamp()
                .getTimeInSeconds()) > CgmDataManager.TIMESPAN_FOR_DATA_GAP;
        if (commLossDetected) {
            return new DisplayGlucose(SpecialGlucoseValues.NoAntenna.getValue(),
                SpecialGlucoseValues.PredictedEgvUnavailable.getValue(), TrendArrow.NotComputable,
                EGVDisplayState.NoAntenna, algState.getSessionStartTime());
        }
        // check for time loss
        boolean timeLossDetected =
            (algState.getLastEgvTimestamp().getTimeInSeconds() > TimeBase.currentTimeSeconds());

        // A last EGV time stamp later than now flags time loss. In that case the raw record's own
        // glucose, prediction and trend are shown instead of the local values.
        if (timeLossDetected) {
            Glucose egvRecord = algState.getEgvRecord();
            return new DisplayGlucose(egvRecord.getGlucoseValue(), egvRecord.getPredictedGlucoseValue(),
                egvRecord.getTrendArrow(),
                EGVDisplayState.TimeLoss, algState.getSessionStartTime());
        }
        // From here the local EGV, prediction and trend are always shown, and only the display
        // state varies.
        int displayGlucose = algState.getLocalEgv();
        int predictedGlucose = algState.getPredictiveEgv();
        TrendArrow trendArrow = algState.getLocalTrendArrow();
        EGVDisplayState displayState;

        // These flags compare the raw record's glucose value with special codes. They take
        // precedence over the algorithm state, in this order: counts aberration, then residual
        // aberration, then terminal noise.
        if (algState.isCountsAberrant()) {
            displayState = EGVDisplayState.CountsAberration;
        } else if (algState.isResidualAberrant()) {
            displayState = EGVDisplayState.AberrationDetected;
        } else if (algState.isTerminallyNoisy()) {
            displayState = EGVDisplayState.TerminalNoise;
        } else {
            // Several algorithm states map to one display state. TemporarySensorFailure shares
            // AberrationDetected with residual aberration, and every SensorFailedDueTo state shows
            // SensorRemoved.
            switch (algState.getLocalAlgorithmState()) {
                case CalibrationError0:
                case CalState_LowWedgeDisplay:
                    displayState = EGVDisplayState.SensorLowWedgeError;
                    break;
                case CalibrationError1:
                case CalState_HighWedgeDisplay:
                    displayState = EGVDisplayState.SensorHighWedgeError;
                    break;
                case CalibrationRequest:
                case OutlierCalibrationRequest:
                    displayState = EGVDisplayState.FingerStickRequest;
                    break;
                case CalibrationLinearityFitFailure:
                case OutOfCalDueToOutlier:
                case CalState_LinearityFitDisplay:
                    displayState = EGVDisplayState.OutOfCal;
                    break;
                case InCalibration:
                case CalState_InCalDisplay:
                    displayState = EGVDisplayState.EGVAvailable;
                    break;
                case SensorWarmup:
                case CalState_StartUp:
                    displayState = EGVDisplayState.StartUpPeriod;
                    break;
                case FirstOfTwoBGsNeeded:
                    displayState = EGVDisplayState.DualBloodDrop;
                    break;
                case SecondOfTwoBGsNeeded:
                    displayState = EGVDisplayState.OneOfTwoDrops;
                    break;
                case SessionExpired:
                case SessionStopped:
                    displayState = EGVDisplayState.SensorExpired;
                    break;
                case TemporarySensorFailure:
                    displayState = EGVDisplayState.AberrationDetected;
                    break;
                case SensorFailedDueToRestart:
                case SensorFailedDueToProgressiveSensorDecline:
                case SensorFailedDueToLowCountsAberration:
                case SensorFailedDueToHighCountsAberration:
                case SensorFailedDueToCountsAberration:
                case SensorFailedDueToResidualAberration:
                    displayState = EGVDisplayState.SensorRemoved;
                    break;
                default:
                    // Any enum value not listed ends resolution with an exception naming the state
                    // and the session start time.
                    throw new IllegalArgumentException("Unexpected algorithm state"
                        + algState.getLocalAlgorithmState() + " session signature = "
                        + algState.getSessionStartTime());
            }
        }
        return new DisplayGlucose(displayGlucose, predictedGlucose, trendArrow, displayState,
            algState.getSessionStartTime());
    }
}
