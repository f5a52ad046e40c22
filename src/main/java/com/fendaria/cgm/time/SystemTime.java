/*
 * Represents a wall-clock instant in whole seconds, read from TimeBase when built through
 * getCurrentSystemTime. Arithmetic returns new instances instead of changing this one, and
 * equality and hashing use only the seconds value. The Unknown sentinel prints as Unknown, while
 * other values print as a timestamp followed by the raw seconds in parentheses.
 */
package com.fendaria.cgm.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SystemTime {

    private static final long UNKNOWN_LONG = 0xFFFFFFFFL;
    public static final SystemTime Unknown = new SystemTime(UNKNOWN_LONG);
    /**
     * Holds second zero, the Unix epoch; unlike Unknown this field is not final.
     */
    public static SystemTime Min = new SystemTime(0L);
    private long m_seconds;

    public SystemTime(final long seconds) {
        m_seconds = seconds;
    }

    public long getTimeInSeconds() {
        return m_seconds;
    }

    public static SystemTime getCurrentSystemTime() {
        return new SystemTime(TimeBase.currentTimeSeconds());
    }

    /**
     * Milliseconds are truncated toward zero to whole seconds, so adding 1500 ms moves the time by
     * 1 s and adding 999 ms leaves it unchanged.
     */
    public SystemTime addMilliseconds(final long milliseconds) {
        return new SystemTime(m_seconds + TimeUnit.MILLISECONDS.toSeconds(milliseconds));
    }

    public SystemTime subtractMilliseconds(final long milliseconds) {
        return new SystemTime(m_seconds - TimeUnit.MILLISECONDS.toSeconds(milliseconds));
    }

    public SystemTime subtractSeconds(final long seconds) {
        return new SystemTime(m_seconds - seconds);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        SystemTime that = (SystemTime) o;

        if (m_seconds != that.m_seconds) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, the same scheme as Long.hashCode, so equal
        // seconds give equal hashes.
        return (int) (m_seconds ^ (m_seconds >>> 32));
    }

    @Override
    public String toString() {
        if (m_seconds == UNKNOWN_LONG) {
            return "Unknown";
        }
        // A new formatter is built on each call and uses the default time zone; for example, 0
        // seconds in UTC prints as 1970-01-01T00:00:00.000+0000(0).
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        Date date = new Date(TimeUnit.SECONDS.toMillis(m_seconds));
        return format.format(date) + "(" + m_seconds + ")";
    }

    public Calendar getDate() {
        // Calendar.getInstance uses the default time zone and locale and returns a fresh calendar
        // on every call.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(TimeUnit.SECONDS.toMillis(m_seconds)));
        return calendar;
    }

    public SystemTime addSeconds(final long seconds) {
        // Long.MAX_VALUE saturates the result instead of being added; any other value is added
        // directly, so very large inputs can wrap around.
        if (seconds == Long.MAX_VALUE) {
            return new SystemTime(Long.MAX_VALUE);
        }
        return new SystemTime(m_seconds + seconds);
    }

    public TimeSpan subtract(final SystemTime systemTime) {
        long delta = m_seconds - systemTime.m_seconds;
        // The difference is cast to int, so spans beyond about 68 years wrap; for example, 100 s
        // minus 40 s gives a TimeSpan of 60 seconds.
        return new TimeSpan(0, 0, (int) delta);
    }
}
