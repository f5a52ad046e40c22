/*
 * Anchors a real time, given in seconds, to the elapsed-realtime reading taken at construction,
 * and derives the current real time from the milliseconds elapsed since then.
 */
package com.fendaria.cgm.time;

import java.util.concurrent.TimeUnit;

public class TimeSyncer {

    private long m_reallyRealTime;
    private long m_millisecondsSinceBoot;

    public TimeSyncer(final long reallyRealTime) {
        m_reallyRealTime = TimeUnit.SECONDS.toMillis(reallyRealTime);
        m_millisecondsSinceBoot = ElapsedRealtimeClock.elapsedRealtime();
    }

    public final long getReallyRealTimeMilliseconds() {
        long milliSecondsSinceBoot = ElapsedRealtimeClock.elapsedRealtime();
        // For example, anchored at 1000 s with 5000 ms since boot, a reading of 8000 ms gives
        // 1003000 ms.
        long delta = milliSecondsSinceBoot - m_millisecondsSinceBoot;
        return m_reallyRealTime + delta;
    }

    /**
     * Leaves both fields at zero, so readings simply return the current elapsed realtime.
     */
    public TimeSyncer() { }
}
