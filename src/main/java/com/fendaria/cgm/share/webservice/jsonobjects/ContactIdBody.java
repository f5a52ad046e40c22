package com.fendaria.cgm.share.webservice.jsonobjects;

import java.util.UUID;

/**
 * Body of DeleteContact2: the contact to delete.
 */
@SuppressWarnings ({"unused", "FieldCanBeLocal"})   // fields are assigned for the JSON serialization, so suppress warning
public class ContactIdBody
{
    private final UUID ContactId;

    public ContactIdBody (UUID contactId)
    {
        ContactId = contactId;
    }
}
