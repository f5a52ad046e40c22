/*
 * Drives the version-query chain for TxInfoStep from control-point responses. Code 75 is parsed as
 * a TransmitterVersionResponse and triggers a firmware version request. Code 33 is parsed as a
 * FirmwareVersionResponse and triggers an extended version request. Code 83 is parsed as a
 * SessionInfoResponse and ends the step. Each response is stored in the step's ConnectionSession
 * along with its status code, and an unrecoverable status disconnects instead of continuing. The
 * handler writes directly to the step's package-private session and guard, so it shares their
 * state.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.tx.message.FirmwareVersionResponse;
import com.fendaria.cgm.tx.message.SessionInfoResponse;
import com.fendaria.cgm.tx.message.TransmitterRequests;
import com.fendaria.cgm.tx.message.TransmitterVersionResponse;

final class TxInfoResponseHandler implements ControlPointCallback {

    private TxInfoStep step;

    TxInfoResponseHandler(TxInfoStep step)
    {
        this.step = step;
    }

    @Override
    public void onPayload(GattController gattController, byte[] response)
    {
        byte code = TransmitterRequests.getResponseCode(response);
        // Codes other than 33, 83 and 75 drop out of the switch and are ignored.
        switch (code) {
            case 33:
            {
                step.connectionState.setConnectStep(ConnectStep.TxInfoFirmwareVersionResponse);
                FirmwareVersionResponse firmwareVersionResponse = new FirmwareVersionResponse(response);
                step.connectionState.setFirmwareVersionResponse(firmwareVersionResponse);
                step.connectionState.setTransmitterStatusCode(firmwareVersionResponse.getTransmitterStatusCode());
                if (TransmitterRequests.isUnrecoverableError(step.connectionState.getTransmitterStatusCode())) {
                    gattController.disconnect();
                    // Leaving the switch here means no further request is sent, so the step never
                    // reaches TxInfoEnd.
                    break;
                }
                byte[] request = TransmitterRequests.createTransmitterVersionExtendedRequest();
                step.connectionState.setConnectStep(ConnectStep.TxInfoTransmitterVersionExtendedRequest);
                // The guard is re-armed before the write, so the next acknowledgement and
                // indication are matched to the extended-request steps.
                step.controlPointGuard.arm(ConnectStep.TxInfoTransmitterVersionExtendedRequestWriteAck, ConnectStep.TxInfoTransmitterVersionExtendedRequestIndicate);
                gattController.writeCharacteristic(CharacteristicType.CgmControlPoint, request);
                break;
            }
            // This is the last link in the chain: on success it sets TxInfoEnd, which makes
            // TxInfoStep.isComplete true, and it sends nothing further.
            case 83:
            {
                step.connectionState.setConnectStep(ConnectStep.TxInfoTransmitterVersionExtendedResponse);
                SessionInfoResponse txInfoExtendedVersionResponse = new SessionInfoResponse(response);
                step.connectionState.setTransmitterVersionExtendedResponse(txInfoExtendedVersionResponse);
                step.connectionState.setTransmitterStatusCode(txInfoExtendedVersionResponse.getTransmitterStatusCode());
                if (TransmitterRequests.isUnrecoverableError(step.connectionState.getTransmitterStatusCode())) {
                    gattController.disconnect();
                    break;
                }
                step.connectionState.setConnectStep(ConnectStep.TxInfoEnd);
                break;
            }
            // This is the first reply in the chain, answering the request sent from
            // TxInfoStep.start; the order of cases in the switch does not affect the order of the
            // chain.
            case 75:
            {
                step.connectionState.setConnectStep(ConnectStep.TxInfoTransmitterVersionResponse);
                TransmitterVersionResponse transmitterVersionResponse = new TransmitterVersionResponse(response);
                step.connectionState.setTransmitterVersionResponse(transmitterVersionResponse);
                step.connectionState.setTransmitterStatusCode(transmitterVersionResponse.getTransmitterStatusCode());
                if (TransmitterRequests.isUnrecoverableError(step.connectionState.getTransmitterStatusCode())) {
                    gattController.disconnect();
                    break;
                }
                byte[] request = TransmitterRequests.createFirmwareVersionRequest();
                step.connectionState.setConnectStep(ConnectStep.TxInfoFirmwareVersionRequest);
                // The guard is re-armed for the firmware request before writing it; without this
                // step, its acknowledgement would be tracked under the previous request.
                step.controlPointGuard.arm(ConnectStep.TxInfoFirmwareVersionRequestWriteAck, ConnectStep.TxInfoFirmwareVersionRequestIndicate);
                gattController.writeCharacteristic(CharacteristicType.CgmControlPoint, request);
                break;
            }
        }
    }
}
