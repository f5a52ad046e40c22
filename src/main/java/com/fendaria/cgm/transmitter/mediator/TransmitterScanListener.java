/*
 * Receives the outcome of a transmitter scan: either the matched device together with its id, or a
 * failure message.
 */
package com.fendaria.cgm.transmitter.mediator;

import android.bluetooth.BluetoothDevice;

import com.fendaria.cgm.model.TransmitterId;

interface TransmitterScanListener {
    void scanResult(TransmitterId txId, BluetoothDevice device);

    void scanFailed(String errorMessage);
}
