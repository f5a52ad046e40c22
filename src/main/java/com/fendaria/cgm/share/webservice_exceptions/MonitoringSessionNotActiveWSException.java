package com.fendaria.cgm.share.webservice_exceptions;

/**
 * No remote monitoring session is active on the server.
 */
public class MonitoringSessionNotActiveWSException extends BaseWSException
{
    public MonitoringSessionNotActiveWSException()
    {
        super();
    }
}
