package com.fendaria.cgm.share.webservice_exceptions;

/**
 * The transmitter serial number is already assigned to another account.
 */
public class SerialNumberAssignedToSomeoneElseWSException extends BaseWSException
{
    public SerialNumberAssignedToSomeoneElseWSException()
    {
        super();
    }
}
