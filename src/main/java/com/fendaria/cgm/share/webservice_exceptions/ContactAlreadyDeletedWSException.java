package com.fendaria.cgm.share.webservice_exceptions;

/**
 * The follower contact to change or delete no longer exists on the server.
 */
public class ContactAlreadyDeletedWSException extends BaseWSException
{
    public ContactAlreadyDeletedWSException()
    {
        super();
    }
}
