/*
 * Makes sure the transmitter's advertising timeout is 20 seconds during connection setup. start
 * reads the Synchronization characteristic. onCharacteristicRead parses that reading into an
 * AdvertisingTiming and stores it in the shared ConnectionSession. If the timeout is already 20,
 * the step ends there. If not, it writes a config request to the control point, and the
 * ControlPointHandler tracks the write acknowledgement and the indication that follow. isComplete
 * reports done once the session reaches AdvertisingSyncEnd, whether by the short path or through
 * handlePayload.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.tx.message.AdvertisingTiming;
import com.fendaria.cgm.tx.message.CommandResponse;
import com.fendaria.cgm.tx.message.TransmitterRequests;

final class AdvertisingSyncStep extends AbstractStep {

	final ConnectionSession state;
	private final ControlPointHandler characteristicHandler;
	
	
	
    public AdvertisingSyncStep(ConnectionSession state) {
        this.state = state;
        // The handler is created once per step and kept for the step's whole life, so the same
        // instance sees the arm call, the write ack and the indication.
        this.characteristicHandler = new ControlPointHandler(CharacteristicType.CgmControlPoint, state, new BackfillResponseListener(this, (byte) 0));
    }

    @Override
    public final boolean isComplete() {
        return state.getConnectStep() == ConnectStep.AdvertisingSyncEnd;
    }

    @Override
    public final void start(GattController gatt) {

        // Both steps are recorded in a row, so the session passes through AdvertisingSyncStart
        // before it waits on the read.
        state.setConnectStep(ConnectStep.AdvertisingSyncStart);
        state.setConnectStep(ConnectStep.AdvertisingSyncRead);
        gatt.readCharacteristic(CharacteristicType.Synchronization);
    }

    @Override
    public final void onCharacteristicRead(GattController gatt, CharacteristicType type, byte[] data, int statusCode) {
        // A failed read ends the whole connection; the step never reaches AdvertisingSyncEnd.
        if (!gatt.isGattSuccess(statusCode)) {
            state.setFailure("Failed to read characteristic: 0x" + Integer.toHexString(statusCode));
            gatt.disconnect(); return;
        }

        state.setConnectStep(ConnectStep.AdvertisingSyncReadResponse);

        final AdvertisingTiming syncValue = CommandResponse.parse(data);
        state.setAdvertisingSync(syncValue);

        // Twenty seconds is the target timeout. A transmitter that already reports it skips the
        // write and control-point round trip entirely.
        boolean isTimeoutSec20 = syncValue.getAdvertisingTimeoutSec() == 20;

        if (isTimeoutSec20)
        {
            state.setConnectStep(ConnectStep.AdvertisingSyncEnd);
            return;
        }

        // Only the timeout is changed. The interval is copied from the value just read, so a
        // reading of interval X with timeout 60 becomes a request for X and 20.
        byte[] payload = TransmitterRequests.createAdvertisingConfigRequest(syncValue.getAdvertisingIntervalMs(), 20);
        state.setConnectStep(ConnectStep.AdvertisingSyncConfigRequest);
        // The handler is armed before the write is issued, so the acknowledgement and the
        // indication that follow find it expecting the matching steps.
        this.characteristicHandler.arm(ConnectStep.AdvertisingSyncConfigRequestWriteAck, ConnectStep.AdvertisingSyncConfigRequestIndicate);
        gatt.writeCharacteristic(CharacteristicType.CgmControlPoint, payload);
    }

    @Override
    public final void onCharacteristicWrite(GattController gatt, CharacteristicType type, byte[] data, int statusCode) {
        if (!gatt.isGattSuccess(statusCode)) {
            state.setFailure("Characteristic write failure: 0x" + Integer.toHexString(statusCode));
            gatt.disconnect(); return;
        }

        // The handler is told of the acknowledgement and then asked to finish.
        // onCharacteristicChanged does the same for the indication, so whichever event arrives
        // last can complete the exchange.
        characteristicHandler.onWriteAck(type, data, statusCode);
        characteristicHandler.tryComplete(gatt);
    }

    @Override
    public final void onCharacteristicChanged(GattController gatt, CharacteristicType type, byte[] data) {
        characteristicHandler.onIndicate(type, data);
        characteristicHandler.tryComplete(gatt);
    }

    // Handles the transmitter's answer to the advertising config request.
    static void handlePayload(AdvertisingSyncStep step, byte[] payload) {
        // The step still ends even when the response reports a failure. A bad config only adds a
        // warning and does not abort the connection.
        step.state.setConnectStep(ConnectStep.AdvertisingSyncConfigResponse);
        CommandResponse response = new CommandResponse(payload);

        // A warning needs all three conditions: response code 28, advertising response 7 and a
        // status that is not success. Any other response passes silently.
        boolean isCommandAdvertisingWarning = response.getResponseCode() == 28
                && response.getAdvertisingResponse() == 7
                && !response.isCommandStatusSuccess();

        if(isCommandAdvertisingWarning){
            step.state.addWarning("Advertising config failed.");
        }

        step.state.setConnectStep(ConnectStep.AdvertisingSyncEnd);
    }
}
