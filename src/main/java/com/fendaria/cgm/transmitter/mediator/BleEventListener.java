/*
 * Callbacks the BLE layer raises for a connection success with a snapshot, a connection error, the
 * coarse-location permission result and radio state changes, plus the IntervalListener callbacks
 * it inherits.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.enums.BluetoothRadioState;
import com.fendaria.cgm.time.IntervalListener;

public interface BleEventListener extends IntervalListener {
    void evConnectionSuccess(SessionSnapshot snapshot);
    void evConnectionError(ConnectionError error);
    void evCoarseLocationPermission(boolean granted);
    void evBluetoothRadioChange(BluetoothRadioState value);
}
