/*
 * Couples a SystemTime with an elapsed-realtime reading in milliseconds so that one moment is
 * expressed on both clocks, and every shift moves both fields together. now captures both clocks,
 * the offset helpers slide a point to a target realtime or system time, and deltaMilliseconds
 * compares points on the realtime clock only.
 */
package com.fendaria.cgm.time;

import java.util.concurrent.TimeUnit;

public final class TimePoint {

    /** The system time of this point. */
    private final SystemTime m_system;
    /** The elapsed realtime of this point, in milliseconds. */
    private final long m_rtcMillis;

    public TimePoint(final SystemTime system, final long rtcMillis) {
        m_system = system;
        m_rtcMillis = rtcMillis;
    }

    private SystemTime getSystem() {
        return m_system;
    }

    public final long getRealtime() {
        return m_rtcMillis;
    }

    /**
     * The system part goes through SystemTime.addMilliseconds and drops sub-second remainders,
     * while the realtime part keeps full precision; adding 1500 ms moves rtc by 1500 but the
     * system time by only 1 s.
     */
    private TimePoint addMilliseconds(final long msec) {
        return new TimePoint(m_system.addMilliseconds(msec), m_rtcMillis + msec);
    }

    private TimePoint subtractMilliseconds(final long msec) {
        return addMilliseconds(-1L * msec);
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final TimePoint timePoint = (TimePoint) o;

        if (m_rtcMillis != timePoint.m_rtcMillis) {
            return false;
        }
        if (!m_system.equals(timePoint.m_system)) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        int result = m_system.hashCode();
        result = (31 * result) + (int) (m_rtcMillis ^ (m_rtcMillis >>> 32));
        return result;
    }

    @Override
    public final String toString() {
        String text = "{";
        text += "system=" + m_system;
        text += ", rtc=" + m_rtcMillis;
        text += "}";
        return text;
    }

    private static TimePoint offset(final TimePoint lhs, final long realtimeMillis) {
        // Shifts lhs so that its realtime equals realtimeMillis: with lhs at rtc 10000 and a
        // target of 4000, rtcRhs is 6000, and subtracting it gives rtc 4000 with the system time
        // moved back 6 s.
        final long rtcRhs = (lhs.getRealtime() - realtimeMillis);
        return lhs.subtractMilliseconds(rtcRhs);
    }

    public static TimePoint offset(final TimePoint lhs, final SystemTime systemTime) {
        // Works in whole seconds, so the result's system time equals systemTime exactly and the
        // realtime moves by the same number of seconds times 1000.
        final long rhs = lhs.getSystem().getTimeInSeconds() - systemTime.getTimeInSeconds();
        return lhs.subtractMilliseconds(TimeUnit.SECONDS.toMillis(rhs));
    }

    public static TimePoint now() {
        return new TimePoint(SystemTime.getCurrentSystemTime(), ElapsedRealtimeClock.elapsedRealtime());
    }

    /**
     * The argument is an elapsed-realtime value rather than a wall-clock time; the returned system
     * time is estimated from the pairing captured by now.
     */
    public static TimePoint at(final long milliseconds) {
        return offset(now(), milliseconds);
    }

    public static long deltaMilliseconds(final TimePoint lhs, final TimePoint rhs) {
        // Ignores the system part, so TimeBase offset changes between the two captures do not
        // affect the result; the value is positive when lhs is later.
        return lhs.getRealtime() - rhs.getRealtime();
    }
}
