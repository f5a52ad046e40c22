package com.fendaria.cgm.share.webservice.jsonobjects;

import java.util.UUID;

/**
 * Body of PauseSubscription2 and ResumeSubscription2: the follower subscription to act on.
 */
@SuppressWarnings ({"unused", "FieldCanBeLocal"})   // fields are assigned for the JSON serialization, so suppress warning
public class SubscriptionIdBody
{
    private final UUID SubscriptionId;

    public SubscriptionIdBody (UUID subscriptionId)
    {
        SubscriptionId = subscriptionId;
    }
}
