package com.fendaria.cgm.bulkdata.webservice.exceptions;

/**
 * A bulk data post failed with a server error that has no more specific type. It is distinct from
 * the share web service's UnknownWSException, so callers can tell which service failed.
 */
public class UnknownWSException extends Exception
{
    public UnknownWSException()
    {
        super();
    }
}
