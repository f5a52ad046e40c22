/*
 * Maps algorithm states to numeric codes and back. Codes fall in two ranges, 0 to 22 and 128 to
 * 143. A static table built once at class load lets valueOf(int) find a state by code and reject
 * any other number. isStopped tests whether a state is in a fixed set of stopped states.
 */
package com.fendaria.cgm.model.enums;

import java.util.HashMap;

public enum AlgorithmState {
    None                                              (0),
    SessionStopped                                    (1),
    SensorWarmup                                      (2),
    NotUsed                                           (3),
    FirstOfTwoBGsNeeded                               (4),
    SecondOfTwoBGsNeeded                              (5),
    InCalibration                                     (6),
    CalibrationRequest                                (7),
    CalibrationError1                                 (8),
    CalibrationError0                                 (9),
    CalibrationLinearityFitFailure                   (10),
    SensorFailedDueToCountsAberration                (11),
    SensorFailedDueToResidualAberration              (12),
    OutOfCalDueToOutlier                             (13),
    OutlierCalibrationRequest                        (14),
    SessionExpired                                   (15),
    SessionFailedDueToUnrecoverableError             (16),
    SessionFailedDueToTransmitterError               (17),
    TemporarySensorFailure                           (18),
    SensorFailedDueToProgressiveSensorDecline        (19),
    SensorFailedDueToHighCountsAberration            (20),
    SensorFailedDueToLowCountsAberration             (21),
    SensorFailedDueToRestart                         (22),

    CalState_Start                                  (128),
    CalState_StartUp                                (129),
    CalState_FirstOfTwoCalibrationsNeeded           (130),
    /**
     * Still registered in the table, so valueOf(131) and valueOf(132) resolve rather than throw.
     */
    Unused_CalState_HighWedgeDisplayWithFirstBG     (131), // No longer use this state
    Unused_CalState_LowWedgeDisplayWithFirstBG      (132), // No longer use this state
    CalState_SecondOfTwoCalibrationsNeeded          (133),
    CalState_InCalTransmitter                       (134),
    CalState_InCalDisplay                           (135),
    CalState_HighWedgeTransmitter                   (136),
    CalState_LowWedgeTransmitter                    (137),
    CalState_LinearityFitTransmitter                (138),
    CalState_OutOfCalDueToOutlierTransmitter        (139),
    CalState_HighWedgeDisplay                       (140),
    CalState_LowWedgeDisplay                        (141),
    CalState_LinearityFitDisplay                    (142),
    CalState_SessionNotInProgress                   (143),
    ;

   
    private final int m_value;
    /**
     * Filled in the static block rather than the constructor, because an enum constructor cannot
     * read a non-constant static field. A duplicate code would silently overwrite the earlier
     * entry; all codes here are distinct.
     */
    private static final HashMap<Integer, AlgorithmState> m_map = new HashMap<>();

    static {
        for (AlgorithmState state : AlgorithmState.values()) {
            m_map.put(state.getValue(), state);
        }
    }

    
    private AlgorithmState(int value) {
        m_value = value;
    }

    public final int getValue() {
        return m_value;
    }

    /**
     * Overloads the compiler-generated valueOf(String) and throws IllegalArgumentException instead
     * of returning null. For example, valueOf(6) gives InCalibration, while valueOf(23) or
     * valueOf(127) throws because both fall in the gap between the ranges.
     */
    public static AlgorithmState valueOf(int value) {
        AlgorithmState state = m_map.get(value);
        if (state == null) {
            throw new IllegalArgumentException("Unknown AlgorithmState value: " + value);
        }
        return state;
    }

    /**
     * Tolerates null, since plain == tests simply return false for it. Eleven states count as
     * stopped, and only CalState_SessionNotInProgress comes from the 128 range.
     * TemporarySensorFailure and the calibration error states return false.
     */
    public static boolean isStopped(AlgorithmState state) {
        return state == SessionStopped ||
                state == SensorFailedDueToCountsAberration ||
                state == SensorFailedDueToResidualAberration ||
                state == SessionExpired ||
                state == SessionFailedDueToUnrecoverableError ||
                state == SessionFailedDueToTransmitterError ||
                state == SensorFailedDueToProgressiveSensorDecline ||
                state == AlgorithmState.CalState_SessionNotInProgress ||
                state == AlgorithmState.SensorFailedDueToRestart ||
                state == AlgorithmState.SensorFailedDueToHighCountsAberration ||
                state == AlgorithmState.SensorFailedDueToLowCountsAberration;
    }
}
