package com.fendaria.cgm.share.webservice_exceptions;

/**
 * The server rejected the request signature, so the device key no longer matches.
 */
public class IntegrityCheckFailedWSException extends BaseWSException
{
    public IntegrityCheckFailedWSException()
    {
        super();
    }
}
