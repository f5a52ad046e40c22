package com.fendaria.cgm.provider;

/**
 * Where SessionStateTracker stands with the sensor session: none tracked, started or stopped on
 * this display, or running on the transmitter.
 */
enum SessionState
{
    None,
    NotTrackingASession,
    SessionStartedOnDisplay,
    SessionStoppedOnDisplay,
    TrackingSessionOnTransmitter
}
