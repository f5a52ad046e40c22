package com.fendaria.cgm.share.webservice_exceptions;

/**
 * The server could not read the named value.
 */
public class NamedValueReadFailedWSException extends BaseWSException
{
    public NamedValueReadFailedWSException()
    {
        super();
    }
}
