package com.fendaria.cgm.share.webservice_exceptions;

/**
 * The follower subscription cannot be resumed because it is not paused.
 */
public class SubscriptionNotPausedWSException extends BaseWSException
{
    public SubscriptionNotPausedWSException()
    {
        super();
    }
}
