/*
 * Turns system Bluetooth broadcasts into calls on the owning BleCommunicationService. Bond-state
 * changes go to the service's event listener and then to its controller. Adapter on/off changes
 * restart or stop the controller and report the new radio state. When the service has no event
 * listener, every broadcast is dropped.
 */
package com.fendaria.cgm.transmitter.mediator;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendaria.cgm.model.enums.BluetoothRadioState;

public class BleCommunicationService$BluetoothChangeReceiver extends BroadcastReceiver {
	
	final BleCommunicationService service;
	
	public BleCommunicationService$BluetoothChangeReceiver(BleCommunicationService service){
		super();
		this.service = service;
	}


	@Override
    public void onReceive(Context context, Intent intent) {
        if (this.service.m_eventListener == null) {
            return;
        }

        String action = intent.getAction();

        // Only these two actions are handled; any other action received is ignored.
        if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
            bondChange(intent);
        } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            radioChange(intent);
        }
    }

    private void bondChange(Intent intent) {
        // When no controller is running, the bond change is dropped entirely, including the
        // listener event.
        if (this.service.m_controller != null) {

            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            final String address = device.getAddress();
            final String name = device.getName();

            // The listener hears about every bond state. Only BONDED and NONE also reach the
            // controller, so a BONDING transition is reported but changes nothing else.
            this.service.m_eventListener.evBondChange(device.getBondState(), address, name);

            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                this.service.m_controller.bonded(device);
            } else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                this.service.m_controller.bondNone(device);
            }
        }
    }

    private void radioChange(Intent intent) {
        // A missing extra gives -1, which matches no case below, so nothing happens.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

        switch (state) {
            case BluetoothAdapter.STATE_ON:
                // The controller is stopped before it is started because startConnectionController
                // only logs and returns when a controller already exists. Without the stop, the
                // old controller would survive the radio coming back on.
                this.service.stopConnectionController();
                this.service.startConnectionController();
                this.service.m_eventListener.evBluetoothRadioChange(BluetoothRadioState.On);
                break;

            case BluetoothAdapter.STATE_TURNING_ON:
                // Each state other than ON stops the controller and leaves none running until the
                // adapter reports ON again.
                this.service.stopConnectionController();
                this.service.m_eventListener.evBluetoothRadioChange(BluetoothRadioState.TurningOn);
                break;

            case BluetoothAdapter.STATE_OFF:
                this.service.stopConnectionController();
                this.service.m_eventListener.evBluetoothRadioChange(BluetoothRadioState.Off);
                break;

            case BluetoothAdapter.STATE_TURNING_OFF:
                this.service.stopConnectionController();
                this.service.m_eventListener.evBluetoothRadioChange(BluetoothRadioState.TurningOff);
                break;
        }
    }
}
