/*
 * Owns the running TransmitterController along with the listener, provider and Bluetooth receiver
 * it depends on. These fields are package-private so the receiver and the binder can read and
 * replace them directly. startConnectionController and stopConnectionController keep at most one
 * controller alive. onDestroy unregisters the receiver, stops the controller and drops the
 * listener.
 */
package com.fendaria.cgm.transmitter.mediator;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fendaria.cgm.log.Log2;

/**
 * Background service for CGM communications. This starts and stops
 * the connection controller accordingly.
 */
@SuppressLint("Registered")
public class BleCommunicationService extends Service {

    public BleCommunicationService() {
    }

    /**
     * The binder is built with a reference to this service and is returned from every onBind call.
     */
    private CommunicationBinder m_binder = new CommunicationBinder(this);

    TransmitterController m_controller;
    MediatorListener m_eventListener;
    ConnectionProvider m_provider;
    /**
     * Set when the system restarts the service after killing it, which it signals by passing a
     * null intent. Nothing in this class clears it again.
     */
    boolean m_isServiceError = false;
    BleCommunicationService$BluetoothChangeReceiver m_receiver;


    @Override
    public IBinder onBind(Intent intent) {
        return m_binder;
    }

    @Override
    public void onCreate() {
        Log2.i("TransmitterBLE","=== BleCommunicationService Create ===");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (m_receiver != null) {
            unregisterReceiver(m_receiver);
            m_receiver = null;
        }

        if (m_controller != null) {
            m_controller.stop();
            m_controller = null;
        }

        m_eventListener = null;
        Log2.i("TransmitterBLE","=== BleCommunicationService Destroy ===");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //The intent will be null if the system is restarting the service after being killed.
        if (intent == null) {
            m_isServiceError = true;
        }

        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, and that
        // restart is what produces the null intent checked above.
        return Service.START_STICKY;
    }

    final void startConnectionController() {
        // A second start is a logged no-op, so replacing a controller requires calling
        // stopConnectionController first.
        if (m_controller != null) {
            Log2.e("TransmitterBLE", "Controller already started"); return;
        }

        // The provider and listener are handed over as they stand now. Assigning new values to
        // these fields later does not reach a controller that is already running.
        m_controller = new TransmitterController(getApplicationContext(), m_provider, m_eventListener);
        m_controller.start();
    }

    final void stopConnectionController() {
        if (m_controller != null) {
            m_controller.stop();
            m_controller = null;
        }
    }
}
