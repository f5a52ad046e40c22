/*
 * Holds a snapshot of the local calibration algorithm's view of a sensor session: last EGV record,
 * calibration bounds, algorithm state, displayed and predicted glucose, trend arrow and a
 * signal-loss flag. Static factories build the start-session, stop-session and transmitter-failure
 * states, and the state derived from a transmitter's last EGV. Package constructors derive a new
 * state from an old one with a changed algorithm state and glucose. computeNewLocalAlgorithmState
 * hands the old state and two meter readings to CalibrationStateMachine to obtain the next state.
 * The SessionStateTracker reference is passed from state to state by reference, so session queries
 * read the tracker's current values.
 */
package com.fendaria.cgm.provider;

import com.fendaria.cgm.model.CalBounds;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.enums.AlgorithmState;
import com.fendaria.cgm.model.enums.SpecialGlucoseValues;
import com.fendaria.cgm.model.enums.TrendArrow;
import com.fendaria.cgm.time.SystemTime;

public final class LocalAlgorithmState {

    private CalBounds m_calBounds;
    /**
     * Raw EGV record the state was built from; the aberration checks and getLastEgvTimestamp read
     * this record, not the local EGV.
     */
    private Glucose m_egvRecord;
    /**
     * Passed by reference to every state derived from this one; session start time and started
     * status are read through it.
     */
    private SessionStateTracker m_sessionTracker;
    private AlgorithmState m_localAlgorithmState;
    /**
     * Glucose value to display, which may be a SpecialGlucoseValues code such as SensorNotActive
     * or SensorOutOfCal rather than a reading.
     */
    private int m_localEgv;
    private TrendArrow m_localTrendArrow;
    private int m_predictiveEgv;
    /**
     * Changed only through setInSignalLoss, since no constructor or factory assigns it, so every
     * new state starts with it false.
     */
    private boolean m_isInSignalLoss;

    /**
     * Copy constructor
     */
    LocalAlgorithmState(LocalAlgorithmState copy, AlgorithmState newAlgorithmState, int newEgv, TrendArrow newTrendArrow) {
        // Bounds, EGV record and tracker are taken from copy by reference; algorithm state, EGV
        // and trend come from the arguments.
        m_calBounds = copy.m_calBounds;
        m_egvRecord = copy.m_egvRecord;
        m_localAlgorithmState = newAlgorithmState;
        m_localEgv = newEgv;
        m_sessionTracker = copy.m_sessionTracker;
        m_localTrendArrow = newTrendArrow;
    }

    /**
     * Same as the four-argument form, except that the trend is forced to NotComputable.
     */
    LocalAlgorithmState(LocalAlgorithmState copy, AlgorithmState newAlgorithmState, int newEgv) {
        m_calBounds = copy.m_calBounds;
        m_egvRecord = copy.m_egvRecord;
        m_localAlgorithmState = newAlgorithmState;
        m_localEgv = newEgv;
        m_sessionTracker = copy.m_sessionTracker;
        m_localTrendArrow = TrendArrow.NotComputable;
    }

    /**
     * Default bounds and record with SessionStopped, SensorNotActive and no trend; the tracker is
     * kept so that session queries can still read through it.
     */
    public static LocalAlgorithmState createStopSessionState(SessionStateTracker sessionStateTracker) {
        LocalAlgorithmState instance = new LocalAlgorithmState();
        instance.m_calBounds = CalBounds.getDefault();
        instance.m_egvRecord = Glucose.getDefault();
        instance.m_localAlgorithmState = AlgorithmState.SessionStopped;
        instance.m_localEgv = SpecialGlucoseValues.SensorNotActive.getValue();
        instance.m_localTrendArrow = TrendArrow.NotComputable;
        instance.m_sessionTracker = sessionStateTracker;
        return instance;

    }

    /**
     * Enters SensorWarmup showing the SensorOutOfCal code; GlucoseDisplayResolver maps
     * SensorWarmup to StartUpPeriod.
     */
    public static LocalAlgorithmState createStartSessionState(SessionStateTracker sessionTracker) {
        LocalAlgorithmState instance = new LocalAlgorithmState();
        instance.m_calBounds = CalBounds.getDefault();
        instance.m_egvRecord = Glucose.getDefault();
        instance.m_localAlgorithmState = AlgorithmState.SensorWarmup;
        instance.m_localEgv = SpecialGlucoseValues.SensorOutOfCal.getValue();
        instance.m_localTrendArrow = TrendArrow.NotComputable;
        instance.m_sessionTracker = sessionTracker;
        return instance;

    }

    /**
     * Private, so code outside the class builds states only through the factories and the package
     * or public constructors.
     */
    private LocalAlgorithmState() {

    }

    /**
     * Keeps the old algorithm state, EGV, record, bounds and tracker, but resets the trend to
     * NotComputable.
     */
    static LocalAlgorithmState copyStateForCalibration(
            LocalAlgorithmState oldState) {
        LocalAlgorithmState localState = new LocalAlgorithmState();
        localState.m_egvRecord = oldState.m_egvRecord;
        localState.m_calBounds = oldState.m_calBounds;
        localState.m_sessionTracker = oldState.m_sessionTracker;
        localState.m_localEgv = oldState.m_localEgv;
        localState.m_localAlgorithmState = oldState.m_localAlgorithmState;
        localState.m_localTrendArrow = TrendArrow.NotComputable;
        return localState;
    }

    /**
     * A null oldBounds is replaced by CalBounds.getDefault(). lastEgv must not be null, because
     * its algorithm state, glucose, prediction and trend seed the local fields.
     */
    public LocalAlgorithmState(
            Glucose lastEgv,
            CalBounds oldBounds,
            SessionStateTracker sessionTracker) {
        m_egvRecord = lastEgv;
        if (oldBounds == null) {
            oldBounds = CalBounds.getDefault();
        }
        m_calBounds = oldBounds;
        m_sessionTracker = sessionTracker;
        m_localAlgorithmState = lastEgv.getAlgorithmState();
        m_localEgv = lastEgv.getGlucoseValue();
        m_predictiveEgv = lastEgv.getPredictedGlucoseValue();
        m_localTrendArrow = lastEgv.getTrendArrow();
    }

    final Glucose getEgvRecord() {
        return m_egvRecord;
    }

    public final SystemTime getSessionStartTime() {
        return m_sessionTracker.getSessionStartTime();
    }

    public final AlgorithmState getLocalAlgorithmState() {
        return m_localAlgorithmState;
    }

    /**
     * True when the raw record, not the local EGV, carries the CountsAberration code; the next two
     * checks differ only in the code they compare.
     */
    public final boolean isCountsAberrant() {
        return m_egvRecord.getGlucoseValue() == SpecialGlucoseValues.CountsAberration
                .getValue();
    }

    public final boolean isResidualAberrant() {
        return m_egvRecord.getGlucoseValue() == SpecialGlucoseValues.AbsoluteAberration
                .getValue();
    }

    public final boolean isTerminallyNoisy() {
        return m_egvRecord.getGlucoseValue() == SpecialGlucoseValues.PowerAberration
                .getValue();
    }

    public final boolean isInSignalLoss() {
        return m_isInSignalLoss;
    }

    public final void setInSignalLoss(boolean value) {
        this.m_isInSignalLoss = value;
    }

    /**
     * A state without an EGV record, such as the transmitter-failure state, reports SystemTime.Min
     * instead of failing.
     */
    public final SystemTime getLastEgvTimestamp() {
        if (m_egvRecord == null) {
            return SystemTime.Min;
        } else {
            return m_egvRecord.getSystemTimeStamp();
        }
    }

    public final int getLocalEgv() {
        return m_localEgv;
    }

    public final int getPredictiveEgv() {
        return m_predictiveEgv;
    }

    public final TrendArrow getLocalTrendArrow() {
        return m_localTrendArrow;
    }

    /**
     * Sets only algorithm state, EGV, bounds and trend; the EGV record and session tracker stay
     * null.
     */
    public static LocalAlgorithmState getLocalStateForTransmitterFailure() {
        LocalAlgorithmState localState = new LocalAlgorithmState();
        localState.m_localAlgorithmState = AlgorithmState.SessionStopped;
        localState.m_localEgv = SpecialGlucoseValues.SensorNotActive.getValue();
        localState.m_calBounds = CalBounds.getDefault();
        localState.m_localTrendArrow = TrendArrow.NotComputable;
        return localState;
    }

    public static LocalAlgorithmState getLocalStateFromTransmitterInfo(Glucose lastEgv, CalBounds oldCalBounds, SessionStateTracker sessionTracker) {

        return new LocalAlgorithmState(lastEgv, oldCalBounds, sessionTracker);

    }

    /**
     * Builds a CalibrationStateMachine around the old state and returns whatever runStateMachine
     * yields for the previous and current meter readings.
     */
    public static LocalAlgorithmState computeNewLocalAlgorithmState(LocalAlgorithmState oldState, Meter lastMeter, Meter currentMeter) {
        return new CalibrationStateMachine(oldState).runStateMachine(lastMeter, currentMeter);
    }

    final CalBounds getCalBounds() {
        return m_calBounds;
    }

    /**
     * Delegates to the tracker, so the result reflects session status at call time, not at the
     * time this state was built.
     */
    public final boolean isSessionStarted() {
        return m_sessionTracker.isSessionStarted();
    }

    @Override
    public final String toString() {
        return "LocalAlgorithmStateInfo{"
                + "m_egvRecord=" + m_egvRecord
                + ", m_calBounds=" + m_calBounds
                + ", m_sessionTracker=" + m_sessionTracker
                + ", m_localAlgorithmState=" + m_localAlgorithmState
                + ", m_localEgv=" + m_localEgv
                + ", m_localTrendArrow=" + m_localTrendArrow
                + '}';
    }

}
