package com.fendaria.cgm.share.webservice.jsonobjects;

import java.util.UUID;

/**
 * Body of UpdateContact: the contact and the name and email to store for it, under the same
 * names ContactInfo reads back.
 */
@SuppressWarnings ({"unused", "FieldCanBeLocal"})   // fields are assigned for the JSON serialization, so suppress warning
public class FollowerDetails
{
    private final UUID ContactId;
    private final String Name;
    private final String Email;

    // Called as (id, email, alias), the order EditFollowerActivity passes through updateFollowerName.
    public FollowerDetails (UUID contactId, String email, String name)
    {
        ContactId = contactId;
        Name = name;
        Email = email;
    }
}
