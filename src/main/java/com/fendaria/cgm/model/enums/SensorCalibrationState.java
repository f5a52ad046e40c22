/*
 * Lists the calibration modes a sensor can be in, with Unknown as the catch-all constant.
 */
package com.fendaria.cgm.model.enums;

public enum SensorCalibrationState
{
	G4CalMode,
	G6CalMode,
	SensorCodeCalMode,
	OncePerDayCalMode,
	FactoryCalMode,
	Unknown,
}
