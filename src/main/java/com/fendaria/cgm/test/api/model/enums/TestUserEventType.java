package com.fendaria.cgm.test.api.model.enums;

/**
 * Test-API mirror of the model UserEventType. Converted by name, so the constants must match it.
 */
public enum TestUserEventType {
    Unknown,
    Carbs,
    Insulin,
    Health,
    Exercise
}
