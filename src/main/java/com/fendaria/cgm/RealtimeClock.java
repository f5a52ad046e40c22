/*
 * Supplies elapsed time from SystemClock.elapsedRealtime: milliseconds since boot that keep
 * counting through deep sleep and ignore wall-clock changes.
 */
package com.fendaria.cgm;

import android.os.SystemClock;

import com.fendaria.cgm.time.ElapsedRealtimeProvider;

final class RealtimeClock implements ElapsedRealtimeProvider
{
    RealtimeClock()
    {

    }

    RealtimeClock(byte ignored)
    {
        this();
    }

    @Override
    public final long elapsedRealtime()
    {
        return SystemClock.elapsedRealtime();
    }
}
