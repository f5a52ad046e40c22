/*
 * Immutable record of one failed connection attempt: the transmitter's ID, whether the error is
 * marked unrecoverable, and a raw status byte from the transmitter. The constructor is
 * package-private, so code outside this package gets instances through ConnectionErrorBuilder and
 * only reads the getters.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.TransmitterId;

/**
 * Error information extracted from a connection attempt
 */
public final class ConnectionError
{
    private final TransmitterId m_transmitterId;
    private final boolean m_isTransmitterUnrecoverableError;
    private final byte m_transmitterStatusCode;

    /**
     * Stores the values as given, with no checks; a null ID is kept and prints as null in
     * toString.
     */
    ConnectionError(TransmitterId transmitterId, boolean isTransmitterUnrecoverableError, byte transmitterStatusCode)
    {
        m_transmitterId = transmitterId;
        m_isTransmitterUnrecoverableError = isTransmitterUnrecoverableError;
        m_transmitterStatusCode = transmitterStatusCode;
    }

    public final TransmitterId getTransmitterId()
    {
        return m_transmitterId;
    }

    public final boolean isTransmitterUnrecoverableError()
    {
        return m_isTransmitterUnrecoverableError;
    }

    public final byte getTransmitterStatusCode()
    {
        return m_transmitterStatusCode;
    }

    @Override
    public final String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("transmitterId=").append(m_transmitterId);
        builder.append(", isTransmitterUnrecoverableError=").append(m_isTransmitterUnrecoverableError);
        // A byte appends as a signed decimal, so a status of 0xFF prints as -1.
        builder.append(", transmitterStatusCode=").append(m_transmitterStatusCode);
        builder.append("}");
        return builder.toString();
    }
}
