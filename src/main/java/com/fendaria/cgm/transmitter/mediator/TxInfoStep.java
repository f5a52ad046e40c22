/*
 * Connection step that gathers transmitter version details through a chain of control-point
 * requests, or finishes at once when the session already holds them. start sends the first
 * request. Write acknowledgements and indications go to a ControlPointHandler whose callback,
 * TxInfoResponseHandler, sends each following request until the session reaches TxInfoEnd.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.tx.message.TransmitterRequests;

final class TxInfoStep extends AbstractStep {

	/**
	 * Package-private so that TxInfoResponseHandler can update the session and re-arm the guard
	 * between requests.
	 */
	final ConnectionSession connectionState;
	final ControlPointHandler controlPointGuard;

	public TxInfoStep(ConnectionSession connectionState)
	{
		this.connectionState = connectionState;
        TxInfoResponseHandler callback = new TxInfoResponseHandler(this);
        controlPointGuard = new ControlPointHandler(CharacteristicType.CgmControlPoint, this.connectionState, callback);
	}

	@Override
	public boolean isComplete() {
		return connectionState.getConnectStep() == ConnectStep.TxInfoEnd;
	}

	@Override
	public void start(GattController gattController) {
		connectionState.setConnectStep(ConnectStep.TxInfoStart);

        // When details are already available no request is sent, and isComplete becomes true right
        // away.
        if (connectionState.isTransmitterInfoDetailsAvailable()) {
            connectionState.setConnectStep(ConnectStep.TxInfoEnd);
            return;
        }

        byte[] request = TransmitterRequests.createTransmitterVersionRequest();
        connectionState.setConnectStep(ConnectStep.TxInfoTransmitterVersionRequest);
        // The guard is armed before the write, so it expects the acknowledgement and indication
        // for this first request.
        controlPointGuard.arm(ConnectStep.TxInfoTransmitterVersionRequestWriteAck, ConnectStep.TxInfoTransmitterVersionRequestIndicate);
        gattController.writeCharacteristic(CharacteristicType.CgmControlPoint, request);
	}

    @Override
    public void onCharacteristicWrite(GattController gattController, CharacteristicType characteristicType, byte[] value, int status)
    {
        // A failed write of any request in the chain disconnects; the guard is never told about
        // it.
        if (!gattController.isGattSuccess(status)) {
            connectionState.setFailure("Characteristic write failure: 0x" + Integer.toHexString(status));
            gattController.disconnect();
            return;
        }

        controlPointGuard.onWriteAck(characteristicType, value, status);
        controlPointGuard.tryComplete(gattController);
    }

    @Override
    public void onCharacteristicChanged(GattController gattController, CharacteristicType characteristicType, byte[] value)
    {
        controlPointGuard.onIndicate(characteristicType, value);
        controlPointGuard.tryComplete(gattController);
    }
}
