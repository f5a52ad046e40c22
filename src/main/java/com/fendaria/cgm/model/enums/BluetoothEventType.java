/*
 * Plain enum of Bluetooth, service, scan, connection and capture event types, with no codes or
 * methods attached.
 */
package com.fendaria.cgm.model.enums;

public enum BluetoothEventType {
    TransmitterComponentCreate,
    ServiceCreate,
    ServiceDestroy,
    ServiceError,
    CommunicationStart,
    CommunicationStop,
    ScanStart,
    ScanError,
    ConnectionSuccess,
    ConnectionError,
    BondChange,
    BluetoothTurningOff,
    BluetoothTurningOn,
    BluetoothOff,
    BluetoothOn,
    BluetoothLocationPermissionNeeded,
    BluetoothLocationPermissionGranted,
    Battery,
    IncorrectEGVTimeStamp,
    TestCaptureStart,
    TestCaptureEnd
}
