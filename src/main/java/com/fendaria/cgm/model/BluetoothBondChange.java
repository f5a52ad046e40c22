package com.fendaria.cgm.model;

import com.fendaria.cgm.model.enums.BondState;

/**
 * Payload of a BondChange Bluetooth event. Only Gson reads it, so the field names are the JSON
 * keys.
 */
public class BluetoothBondChange
{
    private final BondState m_bondState;
    private final String m_deviceAddress;
    private final String m_deviceName;

    public BluetoothBondChange(BondState bondState, String deviceAddress, String deviceName)
    {
        m_bondState = bondState;
        m_deviceAddress = deviceAddress;
        m_deviceName = deviceName;
    }
}
