package com.fendaria.cgm.model;

/**
 * Payload of a ScanStart Bluetooth event: the transmitter scanned for and the device name looked
 * for. Only Gson reads it, so the field names are the JSON keys.
 */
public class BluetoothEventScan
{
    private final TransmitterId m_transmitterId;
    private final String m_deviceName;

    public BluetoothEventScan(TransmitterId transmitterId, String deviceName)
    {
        m_transmitterId = transmitterId;
        m_deviceName = deviceName;
    }
}
