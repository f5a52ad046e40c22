package com.fendaria.cgm.share.webservice.jsonobjects;

/**
 * Reply content of CreateFollowerInvitation2. No caller reads any of it, so no field is mapped and
 * Gson skips whatever the server sends.
 */
public class SubscriptionInfo
{
}
