package com.fendaria.cgm.share.webservice_exceptions;

/**
 * The follower subscription is in a state that cannot be paused.
 */
public class SubscriptionNotPausableStateWSException extends BaseWSException
{
    public SubscriptionNotPausableStateWSException()
    {
        super();
    }
}
