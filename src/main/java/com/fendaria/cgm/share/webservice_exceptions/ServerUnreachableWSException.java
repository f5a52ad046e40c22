package com.fendaria.cgm.share.webservice_exceptions;

/**
 * The server could not be reached, for example with no network connection or while
 * communications are disabled for testing. The message, when given, describes the connection
 * failure.
 */
public class ServerUnreachableWSException extends BaseWSException
{
    public ServerUnreachableWSException()
    {
        super();
    }

    public ServerUnreachableWSException(String message)
    {
        super(message);
    }
}
