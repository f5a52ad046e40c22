/*
 * A TimerTask that, when run by a Timer, calls the data manager's syncBluetoothDelayedAlertCheck
 * and holds no other state.
 */
package com.fendaria.cgm.provider;

import java.util.TimerTask;

/**
 * Launches a bluetooth delayed alert check
 */
final class AlertCheckTask extends TimerTask {
	private CgmDataManager service;

	AlertCheckTask(CgmDataManager service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.syncBluetoothDelayedAlertCheck();
	}
}
