package com.fendaria.cgm.share.webservice.jsonobjects;

/**
 * The four follower alerts, one slot per server alert type. Sent inside FollowerInvitationBody2
 * and read back inside ListFollowersFollowerEx.
 */
public class FollowerAlertSettings2
{
    public FollowerAlertSetting2 FixedLowAlert;
    public FollowerAlertSetting2 LowAlert;
    public FollowerAlertSetting2 HighAlert;
    public FollowerAlertSetting2 NoDataAlert;
}
