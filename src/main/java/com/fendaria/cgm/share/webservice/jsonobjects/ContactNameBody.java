package com.fendaria.cgm.share.webservice.jsonobjects;

/**
 * Body of ReadContactByName: the contact name to look up.
 */
@SuppressWarnings ({"unused", "FieldCanBeLocal"})   // fields are assigned for the JSON serialization, so suppress warning
public class ContactNameBody
{
    private final String ContactName;

    public ContactNameBody (String contactName)
    {
        ContactName = contactName;
    }
}
