/*
 * Connection step that turns on indications for the CGM control point characteristic and counts as
 * complete once the GATT layer confirms the change. start records its progress in the shared
 * ConnectionSession and asks the controller to enable the indication. The enable callback then
 * either moves the session to the end state, or records a failure and disconnects.
 */
package com.fendaria.cgm.transmitter.mediator;

final class SecureLinkSubscribeStep extends AbstractStep {

	private final ConnectionSession connectionState;

	public SecureLinkSubscribeStep(ConnectionSession connectionState)
	{
		this.connectionState = connectionState;
	}
	@Override
	public boolean isComplete() {
		return connectionState.getConnectStep() == ConnectStep.SecureLinkSubscribeEnd;
	}

	@Override
	public void start(GattController gattController) {
		connectionState.setConnectStep(ConnectStep.SecureLinkSubscribeStart);
		// The start state is overwritten at once, before the indication request is issued.
		connectionState.setConnectStep(ConnectStep.SecureLinkSubscribeEnableIndications);
		gattController.enableIndication(CharacteristicType.CgmControlPoint);
	}

	@Override
	public void onBonded(GattController gattController)
	{
		// A bond event during this step only adds a warning to the session; the step's progress is
		// left unchanged.
		connectionState.addWarning("Bond appears to have been lost and restored when creating secure link.");
	}

	@Override
	public void onCharacteristicChangedEnabled(GattController gattController, CharacteristicType chareacteristicType, int status) {
		if (gattController.isGattSuccess(status)) {
			connectionState.setConnectStep(ConnectStep.SecureLinkSubscribeIndicationsEnabled);
			connectionState.setConnectStep(ConnectStep.SecureLinkSubscribeEnd);
		} else {
			// The status is shown in hex, so a status of 133 reads as 0x85.
			connectionState.setFailure("Failed to enable indications: 0x" + Integer.toHexString(status));
			gattController.disconnect();
		}
	}
}
