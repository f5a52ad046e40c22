package com.fendaria.cgm.bulkdata.webservice.exceptions;

/**
 * The bulk data server rejected the post's signature (the IntegrityCheckFailed error code).
 */
public class IntegrityCheckFailedWSException extends Exception
{
    public IntegrityCheckFailedWSException()
    {
        super();
    }
}
