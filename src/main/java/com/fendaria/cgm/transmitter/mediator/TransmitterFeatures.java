package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.tx.message.SessionInfoResponse;

/**
 * Answers which optional features the connected transmitter reports in its feature flags.
 */
final class TransmitterFeatures
{
    private TransmitterFeatures()
    {
    }

    /**
     * Without transmitter details the flags are unknown, so the plain EGV is used.
     */
    static boolean isPredictiveEgvSupported(ConnectionSession session)
    {
        return session.isTransmitterInfoDetailsAvailable()
                && (session.getTransmitterInfo().getFeatureFlags() & SessionInfoResponse.FLAG_PREDICTIVE_EGV) != 0;
    }
}
