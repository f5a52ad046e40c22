/*
 * Routes control-point payloads to TxBatteryStep. Only response code 35 is passed on for battery
 * status processing; any other code is dropped without effect.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.tx.message.TransmitterRequests;

final class TxBatteryResponseHandler implements ControlPointCallback {

    private TxBatteryStep step;

    TxBatteryResponseHandler(TxBatteryStep step) {
        this.step = step;
    }

    @Override
    public void onPayload(GattController gattController, byte[] response) {
        byte code = TransmitterRequests.getResponseCode(response);
        switch (code) {
            case 35:
                step.processTxBatteryStatusResponse(gattController, response);
                break;
        }
    }
}
