package com.fendaria.cgm.share.webservice.jsonobjects;

/**
 * Body of CheckMonitoredReceiverAssignmentStatus2 and ReplacePublisherAccountMonitoredReceiver2:
 * the transmitter ID as text.
 */
@SuppressWarnings ({"unused", "FieldCanBeLocal"})   // fields are assigned for the JSON serialization, so suppress warning
public class TransmitterIdBody
{
    private final String TransmitterId;

    public TransmitterIdBody (String transmitterId)
    {
        TransmitterId = transmitterId;
    }
}
