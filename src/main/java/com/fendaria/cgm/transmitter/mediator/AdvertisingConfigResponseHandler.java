/*
 * Passes a control-point payload on to CgmTimeSyncStep's time and session signature handler only
 * when its response code is 37, and ignores every other payload.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.tx.message.TransmitterRequests;

final class AdvertisingConfigResponseHandler implements ControlPointCallback {

    private AdvertisingConfigResponseHandler(CgmTimeSyncStep step) {
        this.step = step;
    }

    /**
     * The byte argument is never read; this constructor only delegates to the private one.
     */
    AdvertisingConfigResponseHandler(CgmTimeSyncStep step, byte unused) {
        this(step);
    }

    private CgmTimeSyncStep step;

    @Override
    public final void onPayload(GattController gatt, byte[] payload) {
        if (TransmitterRequests.getResponseCode(payload) != 37) {
            return;
        }

        CgmTimeSyncStep.handleTxTimeAndSessionSignatureResponse(step, gatt, payload);
    }
}
