package com.fendaria.cgm.share.webservice_exceptions;

/**
 * Any web service failure that has no more specific type, including a reply that cannot be read.
 */
public class UnknownWSException extends BaseWSException
{
    public UnknownWSException()
    {
        super();
    }
}
