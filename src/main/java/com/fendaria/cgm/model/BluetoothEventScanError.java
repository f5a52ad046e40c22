package com.fendaria.cgm.model;

/**
 * Payload of a ScanError Bluetooth event. Only Gson reads it, so the field name is the JSON key.
 */
public class BluetoothEventScanError
{
    private final String m_errorMessage;

    public BluetoothEventScanError(String errorMessage)
    {
        m_errorMessage = errorMessage;
    }
}
