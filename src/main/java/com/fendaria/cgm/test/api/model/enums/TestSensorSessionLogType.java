package com.fendaria.cgm.test.api.model.enums;

/**
 * Test-API mirror of the model SessionLogType. Converted by name, so the constants must match it.
 */
public enum TestSensorSessionLogType {
    CGMSessionTableNone,

    CGMSessionStartedOnDisplay,
    CGMSessionStartedOnTxFromThisDisplay,
    CGMSessionJoinedOnTx,

    CGMSessionStoppedOnDisplay,
    CGMSessionStoppedOnTxFromThisDisplay,
    CGMSessionAlreadyStoppedOnTx,

    CGMSessionStaleStartCommand,
    CGMSessionStaleStopCommand,
    CGMSessionNotMatchingForStop,
    CGMSessionStoppedDueToTransmitterError,
    CGMSessionStoppedDueToTransmitterEndOfLife,

    CGMAutoCalSessionStartedOnTxFromDisplay,
    CGMAutoCalSessionJoinedOnTx
}
