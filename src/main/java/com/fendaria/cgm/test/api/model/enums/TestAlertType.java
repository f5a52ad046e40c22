package com.fendaria.cgm.test.api.model.enums;

/**
 * Ordinals follow the declaration order across all groups. Here CalibrationError0 comes before
 * CalibrationError1, while TestAlgorithmState puts CalibrationError1 (08) before CalibrationError0
 * (09), so the two enums' ordinals do not line up.
 */
public enum TestAlertType {

    // Glucose Alerts
    UrgentLowGlucose, // urgent low glucose alert
    UrgentLowSoonGlucose, // urgent low soon glucose alert
    LowGlucose, // low glucose alert
    HighGlucose, // high glucose alert
    RiseRate, // high rate of rise alert
    FallRate, // high rate of fall alert

    // Calibration Alerts
    FirstOfTwoBGs, // first of two calibration requests is needed
    SecondOfTwoBGs, // second of two calibration requests is needed
    CalibrationRequest, // calibration request
    CalibrationRequired, // calibration required
    CalibrationError0, // the calibration fails with error code 0
    CalibrationError1, // the calibration fails with error code 1

    // Sensor State Alerts
    SensorExpiration6Hours, // the sensor session expires in 6 hours
    SensorExpiration2Hours, // the sensor session expires in 2 hours
    SensorExpiration30Minutes, // the sensor session expires in 30 minutes
    SensorShutoff, // the sensor session has been shut off
    SensorWarmupComplete, // sensor warm up is complete
    SensorFailedDueToRestart, // the sensor failed due to a restart
    SensorFailed, // the sensor failed

    // Transmitter State Alerts
    SignalLoss, // signal loss
    TransmitterFailed, // the transmitter failed
    PairingFailed, // the transmitter failed to pair
    TransmitterEOL3Weeks, // end of life alert that the transmitter will expire in 3 weeks
    TransmitterEOL2Weeks, // end of life alert that the transmitter will expire in 2 weeks
    TransmitterEOLLastSession, // end of life alert for the transmitter's last session
    TransmitterLowBattery, // the transmitter is running low on battery
    PowerAberration, // power aberration

    // System State Alerts
    BluetoothRadioOff, // Bluetooth is off
    NoReadings // no readings
}
