/*
 * Connection step that runs GATT service discovery. It completes only when discovery succeeds and
 * the controller reports every characteristic it needs. Either kind of failure records a message,
 * sets ServiceDiscoveryFailed and disconnects, so isComplete stays false.
 */
package com.fendaria.cgm.transmitter.mediator;

final class ServiceDiscoveryStep extends AbstractStep {

	private final ConnectionSession connectionState;

	public ServiceDiscoveryStep(ConnectionSession connectionState)
	{
		this.connectionState = connectionState;
	}

	@Override
	public boolean isComplete() {
		return connectionState.getConnectStep() == ConnectStep.ServiceDiscoveryEnd;
	}

	@Override
	public void start(GattController gattController) {
		connectionState.setConnectStep(ConnectStep.ServiceDiscoveryStart);
		gattController.discoverServices();
	}

	@Override
	public void onServicesDiscovered(GattController gattController, int status) {
		if (!gattController.isGattSuccess(status)) {
			connectionState.setFailure("Service discovery failed: 0x" + Integer.toHexString(status));
			connectionState.setConnectStep(ConnectStep.ServiceDiscoveryFailed);
			gattController.disconnect();
			return;
		}
		// This check runs only after a successful status, so a device that answers discovery but
		// lacks an expected characteristic is still rejected.
		if (!gattController.hasAllCharacteristics()) {
			connectionState.setFailure("Service discovery missing handles");
			connectionState.setConnectStep(ConnectStep.ServiceDiscoveryFailed);
			gattController.disconnect();
			return;
		}
		connectionState.setConnectStep(ConnectStep.ServiceDiscoveryEnd);
	}
}
