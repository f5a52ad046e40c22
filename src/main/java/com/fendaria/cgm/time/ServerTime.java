/*
 * Wraps a seconds count from the server; the Unknown constant marks a missing value and prints as
 * Unknown, while other values print as the raw number.
 */
package com.fendaria.cgm.time;

public final class ServerTime {

    /**
     * Sentinel equal to 0xFFFFFFFF, the largest unsigned 32-bit value.
     */
    private static final long UNKNOWN_LONG = 0xFFFFFFFFL;
    private final long m_seconds;
    public static final ServerTime Unknown = new ServerTime(UNKNOWN_LONG);
    
    public ServerTime(final long seconds) {
        m_seconds = seconds;
    }

    public final long getTimeInSeconds() {
        return m_seconds;
    }

    @Override
    public final String toString() {
        if (m_seconds == UNKNOWN_LONG) {
            return "Unknown";
        }
        return Long.toString(m_seconds);
    }
}
