/*
 * Captures the outcome of one successful transmitter connection in final fields that the
 * constructor sets once: the glucose reading's phone and transmitter times, the session signature,
 * connection timing, status code, backfill count, log text and warnings.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterTime;

import java.util.List;

/**
 * Payload of a ConnectionSuccess Bluetooth event. Only Gson reads it, so the field names are the
 * JSON keys.
 */
public class BluetoothEventSuccess
{
    private final TransmitterId m_transmitterId;
    private final SystemTime m_glucoseSystemTime;
    private final TransmitterTime m_glucoseTransmitterTime;
    /**
     * The session is identified by a transmitter time, not by a number.
     */
    private final TransmitterTime m_sessionSignature;
    private final String m_connectStep;
    private final int m_disconnectStatus;
    private final long m_advertisingTimeMs;
    private final long m_connectionTimeMs;
    private final int m_rssi;
    /**
     * Kept as a single byte, so the status code holds the transmitter's raw value.
     */
    private final byte m_transmitterStatusCode;
    private final int m_backfillCount;
    private final String m_connectionLog;
    /**
     * The list reference is stored, not copied, so later changes to the caller's list show up in
     * the payload.
     */
    private final List<String> m_warnings;

    /**
     * Values are stored as given. connectionTimeMs is the time from connect to disconnect.
     */
    public BluetoothEventSuccess(TransmitterId transmitterId, SystemTime glucoseSystemTime,
            TransmitterTime glucoseTransmitterTime, TransmitterTime sessionSignature, String connectStep,
            int disconnectStatus, long advertisingTimeMs, long connectionTimeMs, int rssi,
            byte transmitterStatusCode, int backfillCount, String connectionLog, List<String> warnings)
    {
        m_transmitterId = transmitterId;
        m_glucoseSystemTime = glucoseSystemTime;
        m_glucoseTransmitterTime = glucoseTransmitterTime;
        m_sessionSignature = sessionSignature;
        m_connectStep = connectStep;
        m_disconnectStatus = disconnectStatus;
        m_advertisingTimeMs = advertisingTimeMs;
        m_connectionTimeMs = connectionTimeMs;
        m_rssi = rssi;
        m_transmitterStatusCode = transmitterStatusCode;
        m_backfillCount = backfillCount;
        m_connectionLog = connectionLog;
        m_warnings = warnings;
    }
}
