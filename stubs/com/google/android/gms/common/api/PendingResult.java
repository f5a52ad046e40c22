/*
 * Stand-in for Google Play services' PendingResult (the host part of Play services is not on these
 * machines). The stand-in's calls finish at once, so the result is there before anyone waits.
 */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result>
{
    private final R m_result;

    public PendingResult(R result)
    {
        m_result = result;
    }

    public R await()
    {
        return m_result;
    }

    public R await(long time, TimeUnit unit)
    {
        return m_result;
    }
}
