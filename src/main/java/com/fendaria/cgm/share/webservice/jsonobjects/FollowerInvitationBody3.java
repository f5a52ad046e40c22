/*
 * Wraps a FollowerInvitationBody2 with the follower's name and email and the given country code to
 * form a larger invitation JSON body, with every field set once in the constructor.
 */
package com.fendaria.cgm.share.webservice.jsonobjects;

import com.fendaria.cgm.model.Follower;

@SuppressWarnings ({"unused", "FieldCanBeLocal"})   // fields are assigned for the JSON serialization, so suppress warning
public class FollowerInvitationBody3
{
    private String ContactName;
    private String EmailAddress;
    private String LanguageCode;
    private String CountryCode;
    private FollowerInvitationBody2 InviteInfo;

    public FollowerInvitationBody3 (Follower follower, FollowerInvitationBody2 inviteInfo, String countryCode)
    {
        ContactName = follower.getName ();
        EmailAddress = follower.getEmail ();
        // This is always English, whatever the country code.
        LanguageCode = "en";
        CountryCode = countryCode;
        InviteInfo = inviteInfo;
    }

}
