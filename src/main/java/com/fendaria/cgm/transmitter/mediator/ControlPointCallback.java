/*
 * Receives the indication payload once a control-point write and its indication both arrive.
 */
package com.fendaria.cgm.transmitter.mediator;

interface ControlPointCallback
{
    void onPayload(GattController gatt, byte[] payload);
}
