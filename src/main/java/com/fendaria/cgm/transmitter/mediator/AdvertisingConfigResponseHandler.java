package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.tx.message.TransmitterRequests;

/**
 * Forwards only control point payloads whose response code is 37, and drops all others without
 * effect.
 */
final class AdvertisingConfigResponseHandler implements ControlPointCallback {

    private AdvertisingConfigResponseHandler(ControlPointStep step) {
        this.step = step;
    }

    AdvertisingConfigResponseHandler(ControlPointStep step, byte unused) {
        this(step);
    }

    private ControlPointStep step;

    @Override
    public final void onPayload(GattController gatt, byte[] payload) {
        if (TransmitterRequests.getResponseCode(payload) != 37) {
            return;
        }

        ControlPointStep.access$4900(step, gatt, payload);
    }
}
