package com.fendaria.cgm.share.webservice.jsonobjects;

import java.util.UUID;

/**
 * Body of UpdateSubscriptionPermissions2. Permissions is 1 when the follower may see the trend
 * graph, otherwise 0.
 */
public class FollowerPermissions
{
    public UUID SubscriptionId;
    public int Permissions;
}
