/*
 * Lists 31 notification kinds with no explicit codes, so each ordinal() is its declaration
 * position, starting at UrgentLowGlucose = 0.
 */
package com.fendaria.cgm.test.api.model.enums;

/**
 * Enumeration of possible notification types.
 */
public enum TestNotificationType {
    UrgentLowGlucose,
    LowGlucose,
    HighGlucose,
    RiseRate,
    FallRate,
    NoData,
    LowWedge,
    HighWedge,
    FirstOfTwoCalibrations,
    SecondOfTwoCalibrations,
    SensorFailedDueToRestart,
    SensorFailed,
    LowTransmitterBattery,
    SensorExpiration6Hours,
    SensorExpiration2Hours,
    SensorExpiration30Minutes,
    SensorExpiration,
    CalibrationRequired,
    CalibrationRequested,
    TransmitterPaired,
    TransmitterError,
    TransmitterEOL3Weeks,
    TransmitterEOL2Weeks,
    TransmitterEOL,
    NoBluetooth,
    TransmitterNotFound,
    DiskSpaceLow,
    DiskSpaceVeryLow,
    DiskSpaceCriticallyLow,
    SQLError,
    /**
     * Last entry at ordinal 30; kinds appended after it leave existing ordinals unchanged.
     */
    CoarseLocationPermissionOff
}
