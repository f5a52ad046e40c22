/*
 * Stand-in for Google Play services' Status (the host part of Play services is not on these
 * machines): the outcome of a call, success for status code 0 or below.
 */
package com.google.android.gms.common.api;

public final class Status implements Result
{
    public static final Status RESULT_SUCCESS = new Status(0, null);

    private final int m_statusCode;
    private final String m_statusMessage;

    public Status(int statusCode, String statusMessage)
    {
        m_statusCode = statusCode;
        m_statusMessage = statusMessage;
    }

    public boolean isSuccess()
    {
        return m_statusCode <= 0;
    }

    public String getStatusMessage()
    {
        return m_statusMessage;
    }

    @Override
    public Status getStatus()
    {
        return this;
    }
}
