package com.fendaria.cgm.time;

import java.util.concurrent.TimeUnit;

/**
 * Source of the application's current time.
 * 
 * A fixed time, when set, is returned regardless of the underlying clock. Otherwise the current time is the
 * real time plus an offset. The real time comes from a TimeSyncer once the time base is initialized, and from
 * java.lang.System.currentTimeMillis before that.
 */
public final class TimeBase {
    /**
     * Null means the time base is not initialized, and real time then falls back to
     * System.currentTimeMillis.
     */
    private static TimeSyncer s_timeSyncer;
    private static long s_offsetMilliseconds;
    private static Long s_fixedTimeMilliseconds;

    private TimeBase() { /* help defend against instantiation */}

    /**
     * Initialize the time base and clear the offset.
     * Should be called to re-align the time basis to a new really real time.
     *
     * @param reallyRealTime
     *            - really real time in seconds.
     */
    public static void initializeTimeBase(final long reallyRealTime) {
        // The argument is in seconds. A fixed time, if one is set, stays in place and still
        // overrides the result.
        TimeBase.s_timeSyncer = new TimeSyncer(reallyRealTime);
        TimeBase.s_offsetMilliseconds = 0L;
    }

    public static boolean needToInitializeTimeBase() {
        return TimeBase.s_timeSyncer == null;
    }

    public static void setNeedsToInitializeTimeBase() {
        TimeBase.s_timeSyncer = null;
    }

    /**
     * Reset values to defaults
     */
    public static void reset() {
        // Leaves the TimeSyncer alone, so the synced real time survives a reset.
        TimeBase.s_offsetMilliseconds = 0L;
        TimeBase.s_fixedTimeMilliseconds = null;
    }

    public static void setFixedTimeSeconds(final long time) {
        final long milliseconds = TimeUnit.SECONDS.toMillis(time);
        TimeBase.s_fixedTimeMilliseconds = milliseconds;
    }

    public static void removeFixedTime() {
        TimeBase.s_fixedTimeMilliseconds = null;
    }

    /**
     * @param offset
     * The offset from the real time, in seconds.
     */
    public static void setTimeOffsetSeconds(final long offset) {
        final long milliseconds = TimeUnit.SECONDS.toMillis(offset);
        TimeBase.s_offsetMilliseconds = milliseconds;
    }

    /**
     * Add to the time offset from real time to the modified time.
     * A fixed time, if set, is moved by the same amount.
     * 
     * @param offset
     * The number of seconds to add to the offset.
     */
    public static void addTimeOffsetSeconds(final long offset) {
        final long milliseconds = TimeUnit.SECONDS.toMillis(offset);
        TimeBase.s_offsetMilliseconds = TimeBase.s_offsetMilliseconds + milliseconds;
        if (TimeBase.s_fixedTimeMilliseconds != null) {
            // A fixed time ignores the offset, so it is moved here too to keep
            // currentTimeMilliseconds in step with the new offset.
            TimeBase.s_fixedTimeMilliseconds = TimeBase.s_fixedTimeMilliseconds + TimeUnit.SECONDS.toMillis(offset);
        }
    }

    /**
     * @return offset in seconds
     */
    public static long getTimeOffsetSeconds() {
        return TimeUnit.MILLISECONDS.toSeconds(TimeBase.s_offsetMilliseconds);
    }

    /**
     * @return the current time in seconds
     */
    public static long currentTimeSeconds() {
        return TimeUnit.MILLISECONDS.toSeconds(currentTimeMilliseconds());
    }

    /**
     * @return the current time in milliseconds
     */
    public static long currentTimeMilliseconds() {
        // A fixed time overrides both the synced clock and the offset. For example, a real time of
        // 1_000_000_000 ms with an offset of 3600 s gives 1_003_600_000 ms.
        if (s_fixedTimeMilliseconds != null) {
            return s_fixedTimeMilliseconds;
        }
        return realTimeMilliseconds() + TimeBase.s_offsetMilliseconds;
    }

    /**
     * @return the real time (not modified by the offset), in milliseconds.
     */
    public static long realTimeMilliseconds() {
        if (s_timeSyncer == null) {
            return System.currentTimeMillis();
        }
        return s_timeSyncer.getReallyRealTimeMilliseconds();
    }
    
    /**
     * @return the current time in seconds that will be displayed to the user (the value of the clock)
     */
     
    public static long getUserDisplayTimeSeconds() {
        if (s_fixedTimeMilliseconds != null) {
            return TimeUnit.MILLISECONDS.toSeconds(s_fixedTimeMilliseconds);
        }
        // Unlike currentTimeMilliseconds, this adds the offset to the device clock rather than to
        // the TimeSyncer real time.
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() + s_offsetMilliseconds);
    }
    
    
}
