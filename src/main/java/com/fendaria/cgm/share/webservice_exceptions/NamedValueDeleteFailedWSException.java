package com.fendaria.cgm.share.webservice_exceptions;

/**
 * The server could not delete the named value.
 */
public class NamedValueDeleteFailedWSException extends BaseWSException
{
    public NamedValueDeleteFailedWSException()
    {
        super();
    }
}
