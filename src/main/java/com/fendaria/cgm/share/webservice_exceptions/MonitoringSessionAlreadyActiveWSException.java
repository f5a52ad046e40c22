package com.fendaria.cgm.share.webservice_exceptions;

/**
 * A remote monitoring session is already active on the server.
 */
public class MonitoringSessionAlreadyActiveWSException extends BaseWSException
{
    public MonitoringSessionAlreadyActiveWSException()
    {
        super();
    }
}
