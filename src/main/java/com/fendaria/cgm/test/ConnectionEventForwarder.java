/*
 * Receives Bluetooth connection events and passes each one on, in list order, to every listener
 * held in a TestCommunicationInterceptor's m_callbacks list. A success event first stamps the
 * manager's m_lastConnectionSuccessTime and zeroes m_connectionErrorCount, while an error event
 * first increments that count; the other three events are relayed unchanged. All state lives on
 * the manager, so forwarders sharing one manager update the same fields.
 */
package com.fendaria.cgm.test;

import com.fendaria.cgm.model.enums.BluetoothRadioState;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.transmitter.mediator.BleEventListener;
import com.fendaria.cgm.transmitter.mediator.ConnectionError;
import com.fendaria.cgm.transmitter.mediator.SessionSnapshot;

final class ConnectionEventForwarder implements BleEventListener
{
    /**
     * The manager whose fields this class reads and writes; nothing here reassigns it after
     * construction.
     */
    private TestCommunicationInterceptor m_manager;

    ConnectionEventForwarder(TestCommunicationInterceptor manager)
    {
        m_manager = manager;
    }

    // Package-visible entry point; the byte argument is ignored
    ConnectionEventForwarder(TestCommunicationInterceptor manager, byte unused)
    {
        this(manager);
    }

    @Override
    public final void evConnectionSuccess(SessionSnapshot sessionSnapshot)
    {
        // The time and the counter are updated before the loop, so listeners called below already
        // see the new success time and an error count of 0.
        m_manager.m_lastConnectionSuccessTime = SystemTime.getCurrentSystemTime().getTimeInSeconds();

        m_manager.m_connectionErrorCount = 0;

        BleEventListener callback;
        // The size is read again on every pass, so a listener added to the list during dispatch is
        // also called.
        for(int i = 0; i < m_manager.m_callbacks.size(); i++)
        {
            callback = (BleEventListener) m_manager.m_callbacks.get(i);
            callback.evConnectionSuccess(sessionSnapshot);
        }
    }

    @Override
    public final void evConnectionError(ConnectionError err)
    {
        // The count grows by one per error and is cleared only by evConnectionSuccess, so three
        // errors in a row with no success leave it at 3.
        m_manager.m_connectionErrorCount++;

        BleEventListener callback;
        for(int i = 0; i < m_manager.m_callbacks.size(); i++)
        {
            callback = (BleEventListener) m_manager.m_callbacks.get(i);
            callback.evConnectionError(err);
        }
    }

    @Override
    public final void evInterval()
    {
        BleEventListener callback;
        for(int i = 0; i < m_manager.m_callbacks.size(); i++)
        {
            callback = (BleEventListener) m_manager.m_callbacks.get(i);
            callback.evInterval();
        }
    }

    @Override
    public final void evBluetoothRadioChange(BluetoothRadioState radioStatus)
    {
        BleEventListener callback;
        for(int i = 0; i < m_manager.m_callbacks.size(); i++)
        {
            callback = (BleEventListener) m_manager.m_callbacks.get(i);
            callback.evBluetoothRadioChange(radioStatus);
        }
    }

    @Override
    public final void evCoarseLocationPermission(boolean permissionGranted)
    {
        BleEventListener callback;
        for(int i = 0; i < m_manager.m_callbacks.size(); i++)
        {
            callback = (BleEventListener) m_manager.m_callbacks.get(i);
            callback.evCoarseLocationPermission(permissionGranted);
        }
    }
}
