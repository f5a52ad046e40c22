/*
 * Stores a duration as a signed count of seconds, built either from hours, minutes and seconds or
 * from a raw count, with value-based equality and rounding to whole minutes.
 */
package com.fendaria.cgm.time;

public final class TimeSpan {

    /**
     * Holds Long.MAX_VALUE seconds; like Zero, this field is public and not final.
     */
    public static TimeSpan MaxValue = new TimeSpan(Long.MAX_VALUE);
    public static TimeSpan Zero = new TimeSpan(0, 0, 0);

    private long m_seconds;

    public TimeSpan(final int hours, final int minutes, final int seconds) {
        // Evaluated in int arithmetic before widening to long, so the sum wraps past about 596,523
        // hours; for example, 1 h 2 min 3 s gives 3723.
        m_seconds = (3600 * hours) + (60 * minutes) + seconds;
    }

    public TimeSpan(final long seconds) {
        m_seconds = seconds;
    }

    public final long getSeconds() {
        return m_seconds;
    }

    public static TimeSpan fromMinutes(final int minutes) {
        return new TimeSpan(0, minutes, 0);
    }

    public final int getTotalMinutes() {
        // Rounds half up to the nearest minute: 89 s gives 1.48 and so 1, while 90 s gives 1.5 and
        // so 2.
        double minutes = m_seconds / 60.0;
        return (int) Math.round(minutes);
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final TimeSpan timeSpan = (TimeSpan) o;

        if (m_seconds != timeSpan.m_seconds) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        return (int) (m_seconds ^ (m_seconds >>> 32));
    }

    @Override
    public final String toString() {
        return "TimeSpan{" + "m_seconds=" + m_seconds + '}';
    }

}
