package com.fendaria.cgm.share.webservice.jsonobjects;

import java.util.UUID;

/**
 * One follower in the ListPublisherAccountSubscriptionsEx2 reply. State is a FollowerState number
 * and Permissions is above zero when the follower may see the trend graph. Gson fills the fields
 * by reflection.
 */
public class ListFollowersFollowerEx
{
    public UUID ContactId;
    public UUID SubscriptionId;
    public String ContactName;
    public ContactInfo ContactInfo;
    public int State;
    public int Permissions;
    public FollowerAlertSettings2 AlertSettings;
}
