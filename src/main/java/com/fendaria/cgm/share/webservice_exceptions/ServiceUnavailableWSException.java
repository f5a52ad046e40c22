package com.fendaria.cgm.share.webservice_exceptions;

/**
 * The server was reached but reported that the service is unavailable.
 */
public class ServiceUnavailableWSException extends BaseWSException
{
    public ServiceUnavailableWSException()
    {
        super();
    }
}
