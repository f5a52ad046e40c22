package com.fendaria.cgm.share.webservice.jsonobjects;

/**
 * Body of StartRemoteMonitoringSession2: the transmitter ID, as text, that the session monitors.
 */
@SuppressWarnings ({"unused", "FieldCanBeLocal"})   // fields are assigned for the JSON serialization, so suppress warning
public class StartRemoteMonitoringSessionBody
{
    private final String TransmitterId;

    public StartRemoteMonitoringSessionBody (String transmitterId)
    {
        TransmitterId = transmitterId;
    }
}
