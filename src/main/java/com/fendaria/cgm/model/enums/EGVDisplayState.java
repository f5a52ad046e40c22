/*
 * Plain enum of EGV display states, with no codes or methods attached.
 */
package com.fendaria.cgm.model.enums;

public enum EGVDisplayState {
    None,
    AberrationDetected,
    CountsAberration,
    DualBloodDrop,
    EGVAvailable,
    FingerStickRequest,
    NoAntenna,
    OneOfTwoDrops,
    OutOfCal,
    SensorHighWedgeError,
    SensorLowWedgeError,
    SensorRemoved,
    StartUpPeriod,
    TerminalNoise,
    TransmitterNotFound,
    TransmitterFailed,
    TransmitterPairing,
    PairNewTransmitter,
    TimeLoss,
    BluetoothOff,
    SensorExpired
}
