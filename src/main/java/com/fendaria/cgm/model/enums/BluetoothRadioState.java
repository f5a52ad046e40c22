package com.fendaria.cgm.model.enums;

/**
 * The Bluetooth adapter states the app reacts to, mapped from the BluetoothAdapter STATE_*
 * broadcasts by BleCommunicationService.
 */
public enum BluetoothRadioState {
    Off,
    TurningOn,
    On,
    TurningOff
}
