/*
 * Pairs a system time with a server time and refuses either Unknown sentinel at construction; the
 * getters return the stored objects, and toString prints both.
 */
package com.fendaria.cgm.time;

public final class TimeCorrelation {

    private ServerTime m_serverTime;
    private SystemTime m_systemTime;
        
    public TimeCorrelation(final SystemTime systemTime, final ServerTime serverTime) {
        // A null argument fails here with NullPointerException before either check runs.
        if (systemTime.equals(SystemTime.Unknown)) {
            throw new IllegalArgumentException("Cannot have an unknown SystemTime.");
        }
        // ServerTime does not override equals, so this rejects only the Unknown instance itself,
        // not another ServerTime built with the same seconds.
        if (serverTime.equals(ServerTime.Unknown)) {
            throw new IllegalArgumentException("Cannot have an unknown ServerTime.");
        }
        m_serverTime = serverTime;
        m_systemTime = systemTime;
    }

    public final ServerTime getServerTime() {
        return m_serverTime;
    }

    public final SystemTime getSystemTime() {
        return m_systemTime;
    }

    @Override
    public final String toString() {
        String text = "";
        text += "{";
        text += "system=" + m_systemTime + ", ";
        text += "server=" + m_serverTime;
        text += "}";
        return text;
    }
}
