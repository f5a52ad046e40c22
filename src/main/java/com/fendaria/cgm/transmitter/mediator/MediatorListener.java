package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.enums.BluetoothRadioState;

/**
 * Listener for important updates from the BLE connection.
 */
public interface MediatorListener
{
    /** The Bluetooth Adapter state has changed */
    public abstract void evBluetoothRadioChange (BluetoothRadioState radioState);

    /** Failure occurred during connection */
    public abstract void evConnectionError (ConnectionSession controller);

    /** Connection attempt successful */
    public abstract void evConnectionSuccess (ConnectionSession controller);

    /** An interval has elapsed */
    public abstract void evInterval();

    /** Indicates that an error occurred while trying to scan. */
    public void evScanError(String failureMessage);

    /** A scan has started for the given transmitter */
    public abstract void evScanStart (TransmitterId scannedTransmitterId, String deviceName);

    /** A service error occurred. */
    public abstract void evServiceError();

    public abstract void evCommunicationStart();

    /**
     * The bond state is a raw int, and the transmitter ID arrives as a String, unlike the
     * TransmitterId taken by evScanStart.
     */
    public abstract void evBondChange(int newBondState, String deviceAddress, String transmitterId);

    public abstract void evCommunicationEnd();

}
