package com.fendaria.cgm.test.api.model.enums;

/**
 * Test-API mirror of CgmCommand.CommandType. Converted by name, so the constants must match it.
 */
public enum TestCommandType {
    StartSensor,
    StopSensor,
    Calibrate
}
