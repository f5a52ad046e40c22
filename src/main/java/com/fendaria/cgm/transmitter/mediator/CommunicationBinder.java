package com.fendaria.cgm.transmitter.mediator;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.os.Binder;

import com.fendaria.cgm.log.Log2;

/**
 * Binder for the BLE communication service.
 */
public final class CommunicationBinder extends Binder
{
    final BleCommunicationService service;

    /**
     * Specifies that the communication binder belongs to the specified BLE communication service.
     * @param service Communication service.
     */
    public CommunicationBinder(BleCommunicationService service)
    {
        this.service = service;
    }

    /**
     * Starts communication.
     * @param provider Provider of the transmitter communication service.
     * @param eventListener Listener for service events.
     * @param notificationId Notification ID for Android.
     * @param notification Notification to place on the status bar. May be <code>null</code>.
     */
    public void startCommunication(ConnectionProvider provider, MediatorListener eventListener,
            int notificationId, Notification notification)
    {
        // A non-null controller means communication has already started. A second call returns
        // before anything is replaced, so the provider, listener and receiver from the first call
        // stay in place.
        if(service.m_controller != null)
        {
            Log2.w("TransmitterBLE", "Controller already started");
            return;
        }

        service.m_provider = provider;
        service.m_eventListener = eventListener;
        // A service error flagged before any listener was set is reported once to the new listener
        // and then cleared.
        if(service.m_isServiceError)
        {
            service.m_eventListener.evServiceError();
            service.m_isServiceError = false;
        }
        service.startConnectionController();

        // Register a receiver to get Bluetooth bond and adapter state events.
        service.m_receiver = new BleCommunicationService$BluetoothChangeReceiver(service);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        service.registerReceiver(service.m_receiver, filter);

        // Move the service into the foreground.
        if(notification == null)
        {
            // startForeground is always handed a notification object, even when the caller passes
            // null.
            notification = new Notification();
        }
        service.startForeground(notificationId, notification);
    }

}
