/*
 * Declares the controls for a Bluetooth communication loop: checking the radio, adding and
 * removing event listeners, switching the loop on or off, supplying connection criteria, and
 * tearing it down.
 */
package com.fendaria.cgm.transmitter.mediator;

public interface CommunicationLoopControl
{
    boolean isBluetoothOn();

    void registerCommunicationCallback(BleEventListener listener);

    void unregisterCommunicationCallback(BleEventListener listener);

    void enableCommunicationLoop();

    void disableCommunicationLoop();

    boolean isCommunicationLoopEnabled();

    void setConnectionCriteriaProvider(ConnectionProvider connectionProvider);

    void unsetConnectionCriteriaProvider();

    void teardown();
}
