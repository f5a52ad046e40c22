package com.fendaria.cgm.test.api.model.enums;

public enum TestSensorCalibrationState {

    /**
     * Unknown stays last as the fallback when no listed mode applies. New modes go before it.
     */
    G4CalMode, // Sensor calibration state = G4 calibration mode
    G6CalMode, // Sensor calibration state = G6 calibration mode
    SensorCodeCalMode, // Sensor calibration state = sensor code calibration mode
    OncePerDayCalMode, // Sensor calibration state = once per day calibration mode
    FactoryCalMode, // Sensor calibration state = factory calibration mode
    Unknown // for when we are unable to determine the sensor cal mode
}
