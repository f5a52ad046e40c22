package com.fendaria.cgm.share.webservice_exceptions;

/**
 * The server could not create the named value.
 */
public class NamedValueCreateFailedWSException extends BaseWSException
{
    public NamedValueCreateFailedWSException()
    {
        super();
    }
}
