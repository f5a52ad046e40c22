/*
 * Stand-in for the Samsung Health SDK's HealthConnectionErrorResult (the SDK's jar is not on these
 * machines; the tree holds a partial copy of it): why connecting to Samsung Health failed, and
 * whether the user can resolve it. The app reads the codes as the SDK documents them (2 = Samsung
 * Health not installed, ...).
 */
package com.samsung.android.sdk.healthdata;

public class HealthConnectionErrorResult
{
    private final int m_errorCode;
    private final boolean m_hasResolution;

    public HealthConnectionErrorResult(int errorCode, boolean hasResolution)
    {
        m_errorCode = errorCode;
        m_hasResolution = hasResolution;
    }

    public int getErrorCode()
    {
        return m_errorCode;
    }

    public boolean hasResolution()
    {
        return m_hasResolution;
    }

    @Override
    public String toString()
    {
        return "HealthConnectionErrorResult{errorCode=" + m_errorCode + ", hasResolution=" + m_hasResolution + "}";
    }
}
