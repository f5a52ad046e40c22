package com.fendaria.cgm.share.webservice.jsonobjects;

/**
 * A follower's contact as the server returns it, from ReadContactByName and inside each
 * ListFollowersFollowerEx. Gson fills the fields by reflection.
 */
public class ContactInfo
{
    public String Name;
    public String Email;
}
