package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.fendaria.cgm.model.BluetoothDeviceRecord;
import com.fendaria.cgm.time.SystemTime;
import com.google.gson.annotations.SerializedName;

/**
 * Runtime details of the connected transmitter. The app authentication keys are left out on
 * purpose; only the time they were made is logged.
 */
public class BluetoothDeviceJSON extends JSONHelperBase
{
    @SerializedName("TransmitterId")
    private String m_transmitterId;

    @SerializedName("DeviceAddress")
    private String m_deviceAddress;

    @SerializedName("OperatingIntervalMs")
    private long m_operatingIntervalMs;

    @SerializedName("AuthenticationTime")
    private String m_authenticationTime;

    @SerializedName("HandshakeResponse")
    private String m_handshakeResponse;

    public BluetoothDeviceJSON(BluetoothDeviceRecord record, String handshakeResponse)
    {
        // record must be non-null. Its values are copied now, as text where they are objects.
        m_transmitterId = record.getTransmitterId() == null ? null : record.getTransmitterId().toString();
        m_deviceAddress = record.getDeviceAddress();
        m_operatingIntervalMs = record.getOperatingIntervalMs();
        SystemTime authenticationTime = record.getAppAuthenticationTimestamp();
        m_authenticationTime = authenticationTime == null ? null : authenticationTime.toString();
        m_handshakeResponse = handshakeResponse;
    }
}
