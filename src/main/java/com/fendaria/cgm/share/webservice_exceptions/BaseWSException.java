package com.fendaria.cgm.share.webservice_exceptions;

/**
 * Common base of the checked exceptions the web service layer throws, so a caller that only needs
 * to know a call failed can catch this one type. The subclasses carry their meaning in their type.
 */
public class BaseWSException extends Exception
{
    public BaseWSException()
    {
        super();
    }

    public BaseWSException(String message)
    {
        super(message);
    }
}
