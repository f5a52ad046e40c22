package com.fendaria.cgm.model;

import java.util.List;

/**
 * Payload of a failed connection (ConnectionError and IncorrectEGVTimeStamp Bluetooth events).
 * Only Gson reads it, so the field names are the JSON keys. The failure exception is kept as its
 * toString() text, because Gson cannot serialize a Throwable by reflection.
 */
public class BluetoothEventError
{
    private final TransmitterId m_transmitterId;
    private final String m_connectStep;
    private final int m_disconnectStatus;
    private final long m_advertisingTimeMs;
    private final long m_connectionTimeMs;
    private final int m_rssi;
    private final byte m_transmitterStatusCode;
    private final String m_failure;
    private final String m_failureException;
    private final List<String> m_warnings;
    private final String m_connectionLog;

    /**
     * advertisingTimeMs is -1 when there was no advertising sync. Values are stored as given.
     */
    public BluetoothEventError(TransmitterId transmitterId, String connectStep, int disconnectStatus,
            long advertisingTimeMs, long connectionTimeMs, int rssi, byte transmitterStatusCode,
            String failure, Throwable failureException, List<String> warnings, String connectionLog)
    {
        m_transmitterId = transmitterId;
        m_connectStep = connectStep;
        m_disconnectStatus = disconnectStatus;
        m_advertisingTimeMs = advertisingTimeMs;
        m_connectionTimeMs = connectionTimeMs;
        m_rssi = rssi;
        m_transmitterStatusCode = transmitterStatusCode;
        m_failure = failure;
        m_failureException = (failureException == null) ? null : failureException.toString();
        m_warnings = warnings;
        m_connectionLog = connectionLog;
    }
}
