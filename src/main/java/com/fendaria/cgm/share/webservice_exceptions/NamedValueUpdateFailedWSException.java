package com.fendaria.cgm.share.webservice_exceptions;

/**
 * The server could not update the named value.
 */
public class NamedValueUpdateFailedWSException extends BaseWSException
{
    public NamedValueUpdateFailedWSException()
    {
        super();
    }
}
