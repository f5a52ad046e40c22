/*
 * Mutable, chainable builder for ConnectionError. Each setter stores one value and returns this
 * same builder, and createEvConnectionError copies the current values into a new immutable
 * instance.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.TransmitterId;

/**
 * Builds an immutable ConnectionError object
 */
public final class ConnectionErrorBuilder
{
    private TransmitterId m_transmitterId;
    private boolean m_isTransmitterUnrecoverableError;
    private byte m_transmitterStatusCode;

    public final ConnectionErrorBuilder setTransmitterId(TransmitterId transmitterId)
    {
        m_transmitterId = transmitterId;
        return this;
    }

    public final ConnectionErrorBuilder setIsTransmitterUnrecoverableError(boolean isTransmitterUnrecoverableError)
    {
        m_isTransmitterUnrecoverableError = isTransmitterUnrecoverableError;
        return this;
    }

    public final ConnectionErrorBuilder setTransmitterStatusCode(byte transmitterStatusCode)
    {
        m_transmitterStatusCode = transmitterStatusCode;
        return this;
    }

    /**
     * Can be called more than once. Fields never set keep their defaults of null, false and 0, and
     * later setter calls do not alter errors already created.
     */
    public final ConnectionError createEvConnectionError()
    {
        return new ConnectionError(m_transmitterId, m_isTransmitterUnrecoverableError, m_transmitterStatusCode);
    }
}
