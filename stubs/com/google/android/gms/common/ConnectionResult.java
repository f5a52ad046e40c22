/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common; the host
 * part of Play services is not on these machines): the result code of a connection attempt.
 */
package com.google.android.gms.common;

public class ConnectionResult
{
    public static final int SUCCESS = 0;

    private final int m_errorCode;

    public ConnectionResult(int errorCode)
    {
        m_errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return m_errorCode;
    }

    public boolean isSuccess()
    {
        return m_errorCode == SUCCESS;
    }
}
