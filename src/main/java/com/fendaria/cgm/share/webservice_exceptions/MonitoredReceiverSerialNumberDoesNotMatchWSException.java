package com.fendaria.cgm.share.webservice_exceptions;

/**
 * The monitored receiver assigned to the account has another serial number.
 */
public class MonitoredReceiverSerialNumberDoesNotMatchWSException extends BaseWSException
{
    public MonitoredReceiverSerialNumberDoesNotMatchWSException()
    {
        super();
    }
}
