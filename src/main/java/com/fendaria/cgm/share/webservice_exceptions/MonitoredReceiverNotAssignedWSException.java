package com.fendaria.cgm.share.webservice_exceptions;

/**
 * No monitored receiver is assigned to the account.
 */
public class MonitoredReceiverNotAssignedWSException extends BaseWSException
{
    public MonitoredReceiverNotAssignedWSException()
    {
        super();
    }
}
