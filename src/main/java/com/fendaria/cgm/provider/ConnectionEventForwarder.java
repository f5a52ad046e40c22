/*
 * Adapter that implements BleEventListener and passes each of its five callbacks straight to the
 * matching sync method on CgmDataManager. It does no filtering, does no buffering, and keeps no
 * state apart from the service reference.
 */
package com.fendaria.cgm.provider;

import com.fendaria.cgm.model.enums.BluetoothRadioState;
import com.fendaria.cgm.transmitter.mediator.BleEventListener;
import com.fendaria.cgm.transmitter.mediator.ConnectionError;
import com.fendaria.cgm.transmitter.mediator.SessionSnapshot;

/**
 * Forwards BLE Transport events to the CgmService.
 */
final class ConnectionEventForwarder implements BleEventListener{
	/**
	 * This is the only target for forwarded events. It is set once in the constructor.
	 */
	private CgmDataManager service;

	ConnectionEventForwarder(CgmDataManager service) {
		this.service = service;
	}

	@Override
	public final void evConnectionSuccess(SessionSnapshot sessionSnapshot){ 
		service.syncEvConnectionSuccess(sessionSnapshot);
	}
	
	@Override
	public final void evConnectionError(ConnectionError error){
		service.syncEvConnectionError(error);
	}
	
	@Override
	public final void evInterval(){
		service.syncEvInterval();
	}

	@Override
	public final void evBluetoothRadioChange(BluetoothRadioState isBluetoothEnabled) {
		// The parameter is a BluetoothRadioState rather than a boolean, despite its name, and it
		// is passed on unchanged.
		service.syncEvBluetoothRadioChange(isBluetoothEnabled);
	}

	@Override
	public final void evCoarseLocationPermission(boolean isCoarseLocationPermissionEnabled) {
		service.syncEvCoarseLocationPermission(isCoarseLocationPermissionEnabled);
	}
}
