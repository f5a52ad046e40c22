/*
 * Eleven record kinds, numbered by declaration order from Glucose (0) to TxDataHeader (10).
 */
package com.fendaria.cgm.test.api.model.enums;

/**
 * Enums for the databases
 */
public enum DatabaseRecordType {
    Glucose,
    Meter,
    SensorSession,
    UserEvent,
    AlertSettings,
    AlertState,
    UserActivity,
    CommandQueue,
    DebugLog,
    TxDownload,
    TxDataHeader
}
