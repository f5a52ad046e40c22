package com.fendaria.cgm.test.api.model.enums;

/**
 * Test-API mirror of the model AlertState. Converted by name, so the constants must match it.
 */
public enum TestAlertState {
    AlertStateInactive,
    AlertStateActiveAlarming,
    AlertStateActiveSnoozed
}
